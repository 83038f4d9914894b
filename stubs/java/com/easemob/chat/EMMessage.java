/*
 * Stand-in of the EaseMob chat SDK for the build here (the SDK is not served): one chat message,
 * sent (direct SEND, from the logged-in user) or received (direct RECEIVE). Only text messages
 * pass through the stand-in.
 */
package com.easemob.chat;

public class EMMessage {
	public enum Type {
		TXT, IMAGE
	}

	public enum Direct {
		SEND, RECEIVE
	}

	public enum Status {
		INPROGRESS, SUCCESS, FAIL
	}

	public Direct direct;
	public Status status = Status.INPROGRESS;
	private final Type type;
	private MessageBody body;
	private String from;
	private String to;
	private long msgTime = System.currentTimeMillis();

	private EMMessage(Type type, Direct direct) {
		this.type = type;
		this.direct = direct;
	}

	/** A message to send, from the logged-in user; setReceipt names the user it goes to. */
	public static EMMessage createSendMessage(Type type) {
		EMMessage message = new EMMessage(type, Direct.SEND);
		message.from = EMChatManager.getInstance().getCurrentUser();
		return message;
	}

	static EMMessage createReceived(String from, String to, String text, long time) {
		EMMessage message = new EMMessage(Type.TXT, Direct.RECEIVE);
		message.from = from;
		message.to = to;
		message.body = new TextMessageBody(text);
		message.msgTime = time;
		message.status = Status.SUCCESS;
		return message;
	}

	public void addBody(MessageBody body) {
		this.body = body;
	}

	public void setReceipt(String to) {
		this.to = to;
	}

	public Type getType() {
		return type;
	}

	public MessageBody getBody() {
		return body;
	}

	public String getFrom() {
		return from;
	}

	public String getTo() {
		return to;
	}

	public long getMsgTime() {
		return msgTime;
	}
}
