/*
 * Holds the intent extra key that carries push message text to the receiver.
 */
package cn.com.ixdato.travel.modules.push;

public class PushConstant {
	public static final String PUSH_MESSAGE_INTENT_KEY = "push_message";
}
