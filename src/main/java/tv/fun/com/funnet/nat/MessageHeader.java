/*
 * Builds the encrypted header sent to the stun server: a message type, a NAT type and a third code
 * are packed into one integer, whose decimal text is encrypted with AESUtils and returned as
 * bytes; parseHeader turns received bytes back into text.
 */
package tv.fun.com.funnet.nat;

import tv.fun.com.funnet.util.AESUtils;

public class MessageHeader {

	public static final String KEY = "";

	private int mNatMessageType;
	private int mNatType;
	private int mAwsType;

	public MessageHeader(int type, int natType, int awsType) {
		mNatMessageType = type;
		mNatType = natType;
		mAwsType = awsType;
	}

	/**
	 * Each field is shifted in place, so an instance yields the intended header only on its first
	 * call.
	 */
	public byte[] getBytes() throws Exception {
		mNatMessageType = mNatMessageType << 16;

		mAwsType = mAwsType << 8;

		// XOR acts as OR while each code fits in one byte: type 7, NAT type 3, code 1 gives
		// 0x1070103, which is 17236227.
		int header = 0x1000000 ^ mNatMessageType ^ mAwsType ^ mNatType;

		String encodedHeader = AESUtils.encode_2(new StringBuffer(String.valueOf(header)), KEY);
		
		return encodedHeader.getBytes();
	}

	public static String parseHeader(byte[] data, int len) throws Exception {
		String str = new String(data, 0, len, KEY);

		if (str != null && !str.contains(KEY)) {
			str = AESUtils.decrypt(new StringBuffer(str), KEY);
		}

		return str;
	}
}
