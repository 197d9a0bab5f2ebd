package skt.tmall.mobile.push.domain;

/**
 * 푸시 데이터
 *
 */
public class PushData {
}
