package skt.tmall.mobile.dialog;

public class StringUtil {
    /**
     * String 을 Comma keyword를 포함시킨 String 데이터로 변환하여 출력
     * 예로 10000000 -> 10,000,000
     *
     * @param aNumberString - comma 를 넣으려는 long Type의 데이터
     * @return comma keyword가 들어간 String Type의 데이터
     */
    public static String addThousandsSeparators(String aNumberString) {
        // Null input returns null; an empty string returns "".
        String result = null;

        if (aNumberString != null) {
            int digit = 1;
            int count = 0;

            result = "";

            for (int i = aNumberString.length() - 1; i >= 0; -- i) {
                result = aNumberString.charAt(i) + result;

                // i != count (count stays 0) stops a leading comma when the length is a multiple
                // of 3, so "123456" gives "123,456", not ",123,456".
                if (((digit++) % 3) == 0 && i != count) {
                    result = "," + result;
                }
            }
        }
        return result;
    }

    /**
     * @param value long 인지 검사 할 String
     * @return long 이면 true, 아니면 false
     */
    public static boolean isLongNumber(String value) {
        boolean isLongValue = false;
        try {
            Long.parseLong(value);
            isLongValue = true;
        } catch (Exception e) {
            isLongValue = false;
        }
        return isLongValue;
    }

    /**
     * @param value double 형식의 문자열
     * @return 입력된 문자열이 double 형식으로 변환 가능할 경우 변환된 값을,
     * 불가능 한경우 0값을 출력함
     */
    public static double parseDoubleOrZero(String value) {
        double d = 0;
        // Blank or unparsable input returns 0, the same result as "0".
        if (value == null || value.trim().length() <= 0) {
            return d;
        }

        try {
            d = Double.parseDouble(value.trim());
        } catch (Exception e) {

        }
        return d;
    }
}
