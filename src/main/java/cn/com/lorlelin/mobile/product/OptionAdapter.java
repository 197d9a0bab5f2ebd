/*
 * Builds the list for choosing product options. Position 0 is a header with quantity limit text,
 * delivery rows, option rows and add-on product rows, and each later position shows one selected
 * option or selected add-on with minus, plus and delete controls. All rows read the
 * ProductOrderInfo given to setOptionData, and getView uses it without a null check. Selector and
 * row-button clicks go to the OptionActionListener with either a list index or the OptionQuantity
 * stored as the view's tag. Touches on count and input fields, and the header quantity row's minus
 * and plus, go straight to the OptionManager singleton.
 */
package cn.com.lorlelin.mobile.product;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.lorlelin.mobile.R;
import cn.com.lorlelin.mobile.product.model.OptionGroup;
import cn.com.lorlelin.mobile.product.model.OptionQuantity;
import cn.com.lorlelin.mobile.product.model.ProductOrderInfo;
import cn.com.lorlelin.mobile.product.model.SelectedAddOption;
import cn.com.lorlelin.mobile.product.model.SelectedOption;

import java.util.List;
import java.util.regex.Pattern;

import skt.tmall.mobile.dialog.AppLogger;
import skt.tmall.mobile.view.CustomEditText;

/**
 * The adapter is also the click and touch listener for the header quantity row and the edit
 * fields, and it tells them apart by view id in onClick and onTouch.
 */
public class OptionAdapter extends BaseAdapter implements View.OnClickListener, View.OnTouchListener {
	private final String logTag = "11st-OptionAdapter";

	private Context context;
	private LayoutInflater inflater;
	/**
	 * Stays null until setOptionData is called, and getCount returns 0 in that case.
	 */
	private ProductOrderInfo options;
	/**
	 * Optional; each forwarding listener below checks it for null, so clicks do nothing until
	 * setListener is called.
	 */
	private OptionActionListener listener;

	public interface OptionActionListener {
		public void onDeliveryTypeClick(View clickedView);
		public void onDeliveryChargeClick(View clickedView);
		public void onOptionClick(View clickedView, int indexOfOptions);
		public void onAddOptionClick(View clickedView, int indexOfAddPrdOptions);
		public void onMinusClick(View clickedView, OptionQuantity data);
		public void onPlusClick(View clickedView, OptionQuantity data);
		public void onDeleteClick(View clickedView, OptionQuantity data);
	}

	/**
	 * Attached only to the button of a "select" type delivery row, so plain text delivery rows are
	 * not clickable.
	 */
	private View.OnClickListener deliveryTypeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			AppLogger.logDebug(logTag, "onClick DeliveryType");

			if (listener != null) {
				listener.onDeliveryTypeClick(v);
			}
		}
	};

	private View.OnClickListener deliveryChargeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			AppLogger.logDebug(logTag, "onClick DeliveryCharge");

			if (listener != null) {
				listener.onDeliveryChargeClick(v);
			}
		}
	};

	/**
	 * The tag is the Integer position in options.getOptions() set by createSelectOptionRow, read
	 * back through toString and Integer.valueOf.
	 */
	private View.OnClickListener optionClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			AppLogger.logDebug(logTag, "onClick Option");

			if (listener != null) {
				listener.onOptionClick(v, Integer.valueOf(v.getTag().toString()));
			}
		}
	};

	/**
	 * The tag is the position in options.getAddPrdOptions() set by createOptionRow.
	 */
	private View.OnClickListener addOptionClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			AppLogger.logDebug(logTag, "onClick AddProductOption");

			if (listener != null) {
				listener.onAddOptionClick(v, Integer.valueOf(v.getTag().toString()));
			}
		}
	};

	/**
	 * The tag is the SelectedOption or SelectedAddOption bound to this row by createAddedRowView,
	 * and it is rebound each time the row is reused.
	 */
	private View.OnClickListener minusClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			AppLogger.logDebug(logTag, "onClick Minus");

			if (listener != null) {
				listener.onMinusClick(v, (OptionQuantity) v.getTag());
			}
		}
	};

	private View.OnClickListener plusClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			AppLogger.logDebug(logTag, "onClick Plus");

			if (listener != null) {
				listener.onPlusClick(v, (OptionQuantity) v.getTag());
			}
		}
	};

	private View.OnClickListener deleteClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			AppLogger.logDebug(logTag, "onClick Delete");

			if (listener != null) {
				listener.onDeleteClick(v, (OptionQuantity) v.getTag());
			}
		}
	};

	/**
	 * Drops an inserted chunk only when the whole chunk is made of the characters <, >, / and !.
	 * Returning "" removes it and returning null keeps the input as typed. For example, typing "<"
	 * is removed, but pasting "a<" is kept because the whole source must match.
	 */
	private InputFilter inputFilter  = new InputFilter() {
		@Override
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {
			Pattern pattern = Pattern.compile("^[<>/!]+$");
			if (pattern.matcher(source).matches())
				return "";
			return null;
		}
	};

	/**
	 * Only the inflater and context are set here, so the data and listener must be supplied
	 * through the setters.
	 */
	public OptionAdapter(Context context) {
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
	}

	/**
	 * One header row plus one row per selected option and per selected add-on. For example, 2
	 * selected options and 1 add-on give 4 rows.
	 */
	@Override
	public int getCount() {
		if(options != null) {
			return options.getSelectedOptions().size() + options.getSelectedAddOptions().size() + 1;
		}

		return 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Position 0 is always the header, and later positions are shifted down by one, so list
	 * position 1 becomes index 0 for the added rows.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (position == 0) {
			return createHeaderView(position, convertView, parent);
		}

		return createAddedRowView(position - 1, convertView, parent);
	}

	/**
	 * A "select" display type gives a clickable button showing the selected text, and any other
	 * type shows the value as plain text; both use the same shipping method title.
	 */
	private View createDeliveryTypeRow(OptionGroup info) {
		View row = null;
		if ("select".equals(info.getDispType())) {
			row = inflater.inflate(R.layout.option_header_delivery_row, null);

			Button selbox = (Button) row.findViewById(R.id.option_header_delivery_row_selbox);
			selbox.setText(info.getSelectedText());

			selbox.setOnClickListener(deliveryTypeClickListener);
			
			TextView title = (TextView) row.findViewById(R.id.option_header_delivery_row_title);
			title.setText(R.string.option_shipping_how);
		}
		else {
			row = inflater.inflate(R.layout.option_header_delivery_text_row, null);

			TextView edit = (TextView) row.findViewById(R.id.option_header_delivery_row_text_value);
			edit.setText(info.getValue());
			
			TextView title = (TextView) row.findViewById(R.id.option_header_delivery_row_text_title);
			title.setText(R.string.option_shipping_how);
		}

		return row;
	}

	/**
	 * The index is stored as the button's tag so optionClickListener can report which option group
	 * was clicked.
	 */
	private View createSelectOptionRow(OptionGroup info, Object index) {
		ViewGroup row = (ViewGroup) inflater.inflate(R.layout.option_header_select_row, null);

		Button selbox = (Button) row.findViewById(R.id.option_header_select_row_selbox);
		selbox.setText(info.getSelectedText());
		selbox.setTag(index);

		selbox.setOnClickListener(optionClickListener);

		TextView title = (TextView) row.findViewById(R.id.option_header_select_row_title);
		title.setText(info.getLabel());
		return row;
	}

	/**
	 * The edit is tagged with the group's own getIndex() value, and onTouch parses it to open the
	 * keypad in OPTION mode.
	 */
	private View createInputOptionRow(OptionGroup info, Object index) {
		ViewGroup row = (ViewGroup) inflater.inflate(R.layout.option_header_input_row, null);

		CustomEditText edit = (CustomEditText) row.findViewById(R.id.option_header_input_row_edit);
		edit.setText(info.getValue());
		edit.setTag(Integer.valueOf(info.getIndex()));

		edit.setOnTouchListener(this);
		edit.setFilters(new InputFilter[] { inputFilter });

		TextView title = (TextView) row.findViewById(R.id.option_header_input_row_title);
		title.setText(info.getLabel());
		return row;
	}

	/**
	 * Quantity row used when the product has no select-type option. Its minus and plus buttons and
	 * its count edit are handled by this adapter's onClick and onTouch.
	 */
	private View createTextRow(String productName, String optionCount, String optionName, String qty) {
		ViewGroup row = (ViewGroup) inflater.inflate(R.layout.option_header_text_row, null);

		// 수량 제한 안내 문구 표시 (없으면 숨김)
		TextView qtyTxt = (TextView) row.findViewById(R.id.option_header_text_row_qty);
		qtyTxt.setText(qty);
		// An empty limit text hides the label instead of leaving an empty line.
		if(TextUtils.isEmpty(qty)) {
			qtyTxt.setVisibility(View.GONE);
		}
		
		TextView title = (TextView) row.findViewById(R.id.option_header_text_row_title);
		title.setText(productName);

		row.findViewById(R.id.option_header_text_row_minus).setOnClickListener(this);
		row.findViewById(R.id.option_header_text_row_plus).setOnClickListener(this);

		CustomEditText edit = (CustomEditText) row.findViewById(R.id.option_header_text_row_edit);
		edit.setText(String.valueOf(optionCount));

		edit.setOnTouchListener(this);
		edit.setFilters(new InputFilter[] { inputFilter });

		return row;
	}

	/**
	 * Rows for add-on products: a "select" group opens through addOptionClickListener, and any
	 * other type becomes an input edit. In both cases the tag is the loop index into
	 * getAddPrdOptions().
	 */
	private View createOptionRow(OptionGroup info, Object index) {
		ViewGroup row = null;

		if ("select".equals(info.getDispType())) {
			row = (ViewGroup) inflater.inflate(R.layout.option_header_select_row, null);

			Button selbox = (Button) row.findViewById(R.id.option_header_select_row_selbox);
			selbox.setText(info.getSelectedText());
			selbox.setTag(index);

			selbox.setOnClickListener(addOptionClickListener);

			TextView title = (TextView) row.findViewById(R.id.option_header_select_row_title);
			title.setText(info.getLabel());
		} else {
			row = (ViewGroup) inflater.inflate(R.layout.option_header_input_row, null);

			CustomEditText edit = (CustomEditText) row.findViewById(R.id.option_header_input_row_edit);
			edit.setText(info.getValue());
			edit.setTag(index);

			edit.setOnTouchListener(this);
			edit.setFilters(new InputFilter[] { inputFilter });

			TextView title = (TextView) row.findViewById(R.id.option_header_input_row_title);
			title.setText(info.getLabel());
		}
		return row;
	}

	/**
	 * Same layout choice as createDeliveryTypeRow, but with the shipping payment title and
	 * deliveryChargeClickListener.
	 */
	private View createDeliveryChargeRow(OptionGroup info) {
		View row = null;
		if ("select".equals(info.getDispType())) {
			row = inflater.inflate(R.layout.option_header_delivery_row, null);

			Button selbox = (Button) row.findViewById(R.id.option_header_delivery_row_selbox);
			selbox.setText(info.getSelectedText());

			selbox.setOnClickListener(deliveryChargeClickListener);

			TextView title = (TextView) row.findViewById(R.id.option_header_delivery_row_title);
			title.setText(R.string.option_shipping_payment);
		}
		else {
			row = inflater.inflate(R.layout.option_header_delivery_text_row, null);
			
			TextView edit = (TextView) row.findViewById(R.id.option_header_delivery_row_text_value);
			edit.setText(info.getValue());
			
			TextView title = (TextView) row.findViewById(R.id.option_header_delivery_row_text_title);
			title.setText(R.string.option_shipping_payment);
		}
		return row;
	}

	/**
	 * Inflates and fills a new header on every call without using convertView, so every header row
	 * is built from the current data.
	 */
	protected View createHeaderView(int position, View convertView, ViewGroup parent) {

		LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.option_header, null);
		LinearLayout deliveryLayout = (LinearLayout) layout.findViewById(R.id.option_header_delivery_layout);
		LinearLayout deliveryBoxLayout = (LinearLayout) layout.findViewById(R.id.option_header_delivery_box_layout);
		LinearLayout optionLayout = (LinearLayout) layout.findViewById(R.id.option_header_option_layout);

		// 수량 정보 구하기
		TextView txtProductQty = (TextView)layout.findViewById(R.id.txtProductQty);
		txtProductQty.setVisibility(View.VISIBLE);

		String qty = "";

		// The limit text depends on which of min and max are positive. With min 0 and max 5 it
		// uses the max string with 5, with min 2 and max 0 the min string with 2, and with both 0
		// the label is hidden. A negative value matches no branch, so qty stays "" and the label
		// stays visible but empty.
		if (options.getMinCnt() == 0 && options.getMaxCnt() == 0) {    // 최소,최대 모두 0일경우 txtQty TextView를 안보여준다.
			txtProductQty.setVisibility(View.GONE);
		} else if (options.getMinCnt() == 0 && options.getMaxCnt() > 0) {    // 최소가 0이고 최대가 0보다 클때
			qty = String.format(context.getString(R.string.txt_product_qty_max), options.getMaxCnt());
		} else if (options.getMinCnt() > 0 && options.getMaxCnt() == 0) {    // 최소가 0보다 크고 최대가 0일때
			qty = String.format(context.getString(R.string.txt_product_qty_min), options.getMinCnt());
		} else if (options.getMinCnt() > 0 && options.getMaxCnt() > 0) {        // 최소, 최대 모두 0보다 클때
			qty = String.format(context.getString(R.string.txt_product_qty_min_max), options.getMinCnt(), options.getMaxCnt());
		}

		txtProductQty.setText(qty);

		// 배송방법 및 배송비 행 표시
		List<OptionGroup> dvrTypeOptions = options.getDeliveryTypeOptions();
		// Only the first entry of each delivery list is shown.
		if (dvrTypeOptions.size() > 0) {
			deliveryBoxLayout.addView(createDeliveryTypeRow(dvrTypeOptions.get(0)));
		}

		List<OptionGroup> dvrChargeOptions = options.getDeliveryChargeOptions();
		if (dvrChargeOptions.size() > 0) {
			deliveryBoxLayout.addView(createDeliveryChargeRow(dvrChargeOptions.get(0)));
		}

		// 배송 옵션이 없으면 배송 영역을 숨긴다
		if (dvrTypeOptions.size() + dvrChargeOptions.size() == 0) {
			deliveryLayout.setVisibility(View.GONE);
		}
		else {
			deliveryLayout.setVisibility(View.VISIBLE);
		}

		// 옵션정보 행 표시
		boolean added = false;

		List<OptionGroup> optList = options.getOptions();
		for (int index = 0; index < optList.size(); ++index) {
			OptionGroup optItem = optList.get(index);

			if ("select".equals(optItem.getDispType())) {
				optionLayout.addView(createSelectOptionRow(optItem, Integer.valueOf(index)));
				added = true;
			} else if ("input".equals(optItem.getDispType())) {
				optionLayout.addView(createInputOptionRow(optItem, Integer.valueOf(index)));
			}
		}

		// 선택형 옵션이 없으면 수량 입력 행 표시
		if (!added) {
			// The header's own limit label is hidden and qty is passed into the quantity row
			// instead, so the limit text is shown once.
			txtProductQty.setVisibility(View.GONE);
			optionLayout.addView(createTextRow(options.getPrdName(), options.getOptionCnt(), options.getOptionName(), qty));
		}

		// 추가 옵션 상품 행 표시
		List<OptionGroup> addPrdOptions = options.getAddPrdOptions();
		for (int index = 0; index < addPrdOptions.size(); ++index) {
			optionLayout.addView(createOptionRow(addPrdOptions.get(index), Integer.valueOf(index)));
		}

		return layout;
	}

	/**
	 * A convertView is reused only when its tag is an AddedOptionHolder, so a recycled header
	 * view, which has no such tag, is never bound as an added row.
	 */
	protected View createAddedRowView(int position, View convertView, ViewGroup parent) {
		View row;

		AddedOptionHolder holder;
		if (convertView != null && convertView.getTag() instanceof AddedOptionHolder) {
			holder = (AddedOptionHolder) convertView.getTag();
			row = convertView;
		} else {
			row = inflater.inflate(R.layout.option_row, parent, false);

			holder = new AddedOptionHolder(row);
			row.setTag(holder);

			// Listeners are attached once when the row is inflated. The tags set below on every
			// bind tell them which item the row shows now.
			holder.getMinusButton().setOnClickListener(minusClickListener);
			holder.getCountEdit().setOnTouchListener(this);
			holder.getPlusButton().setOnClickListener(plusClickListener);
			holder.getDeleteButton().setOnClickListener(deleteClickListener);
		}

		List<SelectedOption> selectedOptions = options.getSelectedOptions();
		List<SelectedAddOption> selectedAddPrdOptions = options.getSelectedAddOptions();
		
		// Indexes below selectedOptions.size() are selected options, and the rest are add-ons
		// offset by that size. For example, with 2 selected options, index 3 is add-on 1. An index
		// that fits neither list leaves the reused row's old contents.
		if (selectedOptions.size() > 0 && position < selectedOptions.size()) {
			
			SelectedOption selectedOption = selectedOptions.get(position);
			
			holder.getTitle().setText(selectedOption.getTitle());
			holder.getCountEdit().setText(String.valueOf(selectedOption.getCount()));
			holder.getPriceText().setText(selectedOption.getPrice());

			holder.getMinusButton().setTag(selectedOption);
			holder.getCountEdit().setTag(selectedOption);
			holder.getPlusButton().setTag(selectedOption);
			holder.getDeleteButton().setTag(selectedOption);

		} else {
			int indexOfAddProduct = position - selectedOptions.size();

			if (indexOfAddProduct >= 0 && indexOfAddProduct < selectedAddPrdOptions.size()) {

				SelectedAddOption addOption = selectedAddPrdOptions.get(indexOfAddProduct);
				
				holder.getTitle().setText(addOption.getTitle());
				holder.getCountEdit().setText(String.valueOf(addOption.getCount()));
				holder.getPriceText().setText(addOption.getPrice());

				holder.getMinusButton().setTag(addOption);
				holder.getCountEdit().setTag(addOption);
				holder.getPlusButton().setTag(addOption);
				holder.getDeleteButton().setTag(addOption);

			}
		}

		return row;
	}

	/**
	 * Holds a row's views so a reused row is bound without new findViewById calls.
	 */
	public class AddedOptionHolder {
		TextView      title;
		CustomEditText count;
		TextView      price;
		View          minus;
		View          plus;
		View          delete;

		public AddedOptionHolder(View view) {
			title   = (TextView)view.findViewById(R.id.option_added_row_title);
			count   = (CustomEditText)view.findViewById(R.id.option_added_row_count);
			price   = (TextView)view.findViewById(R.id.option_added_row_price);
			minus   = view.findViewById(R.id.option_added_row_minus);
			plus    = view.findViewById(R.id.option_added_row_plus);
			delete  = view.findViewById(R.id.option_added_row_delete);
		}

		public TextView getTitle() {
			return title;
		}

		public View getMinusButton() {
			return minus;
		}

		public CustomEditText getCountEdit() {
			return count;
		}

		public View getPlusButton() {
			return plus;
		}

		public TextView getPriceText() {
			return price;
		}

		public View getDeleteButton() {
			return delete;
		}
		
	}

	public void setListener(OptionActionListener listener) {
		this.listener = listener;
	}

	/**
	 * Only stores the reference, and the list shows the new data the next time the adapter is
	 * asked for rows.
	 */
	public void setOptionData(ProductOrderInfo options) {
		this.options = options;
	}

	/**
	 * Handles only the header quantity row's buttons. The new count is the current getOptionCnt()
	 * text plus or minus one, and it is sent to OptionManager only within 1 to 999. For example, 1
	 * minus gives 0 and 999 plus gives 1000, and neither is sent. Count text that is not a number
	 * throws NumberFormatException, which this method does not catch.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.option_header_text_row_minus:{

			int optionCnt = Integer.valueOf(options.getOptionCnt()) - 1; //option qty minus
			if(optionCnt > 0) {
				OptionManager.getInstance().updateEmptyOption(optionCnt);
			}
			break;
		}
		case R.id.option_header_text_row_plus: {

			int optionCnt = Integer.valueOf(options.getOptionCnt()) + 1;
			if(optionCnt <= 999) {
				OptionManager.getInstance().updateEmptyOption(optionCnt);
			}
			break;
		}
		default:
			break;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Acts only on ACTION_UP, and the method returns true for every event, so the touch is
		// consumed and the keypad comes from OptionManager.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			try {
				switch (v.getId()) {
				case R.id.option_header_input_row_edit: {
					int index = Integer.valueOf(v.getTag().toString());
					OptionManager.getInstance()
					.showKeypad((EditText) v, OptionManager.OptionInputMode.OPTION, index);
					break;
				}
				case R.id.option_header_text_row_edit: {
					OptionManager.getInstance()
					.showKeypad((EditText) v, OptionManager.OptionInputMode.EMPTY_OPTION_COUNT, 0);
					break;
				}
				// The tag was set in createAddedRowView, and its concrete type selects the keypad
				// mode, with the item's own getIndex() as the index.
				case R.id.option_added_row_count: {
					OptionQuantity quantity = (OptionQuantity)v.getTag();
					int index = quantity.getIndex();

					if (quantity instanceof SelectedOption) {
						OptionManager.getInstance()
						.showKeypad((EditText) v, OptionManager.OptionInputMode.SELECTED_OPTION_COUNT, index);
					} else if (quantity instanceof SelectedAddOption) {
						OptionManager.getInstance()
						.showKeypad((EditText) v, OptionManager.OptionInputMode.SELECTED_ADD_PRODUCT_COUNT, index);
					}
					break;
				}
				default:
					break;
				}
			}
			catch(NumberFormatException e) {
				AppLogger.logError(logTag, String.format("Invalid number format:%s. %s", ((TextView) v).getText().toString(), e.toString()), e);
			}
			catch(NullPointerException e) {
				AppLogger.logError(logTag, "Invalid tag data." + e.toString(), e);
			}
		}
		return true;
	}
}
