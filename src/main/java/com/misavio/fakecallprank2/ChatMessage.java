/*
 * Holds one chat line exactly as it was given to the constructor. There are no setters, so
 * changing a message means building a new object.
 */
package com.misavio.fakecallprank2;

/**
 * One chat line: who sent it, its text (or, for a picture, the picture's file path), the time it
 * shows, whether the user sent it and whether it is a picture.
 */
public class ChatMessage {

	private String sender;
	private String message;
	private String time;
	private boolean self;
	private boolean image;

	public ChatMessage(String sender, String message, String time, boolean self, boolean image) {
		this.sender = sender;
		this.message = message;
		this.time = time;
		this.self = self;
		this.image = image;
	}

	public String getSender() {
		return sender;
	}

	public String getMessage() {
		return message;
	}

	public String getTime() {
		return time;
	}

	public boolean isSelf() {
		return self;
	}

	public boolean isImage() {
		return image;
	}
}
