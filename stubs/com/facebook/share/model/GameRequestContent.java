// Stand-in for the Facebook SDK (com.facebook.share.model): a game request to send.
package com.facebook.share.model;

public class GameRequestContent {
	private final String to;
	private final ActionType actionType;
	private final String objectId;
	private final String message;

	public enum ActionType {
		SEND, ASKFOR, TURN
	}

	private GameRequestContent(Builder b) {
		to = b.to;
		actionType = b.actionType;
		objectId = b.objectId;
		message = b.message;
	}

	public String getTo() {
		return to;
	}

	public ActionType getActionType() {
		return actionType;
	}

	public String getObjectId() {
		return objectId;
	}

	public String getMessage() {
		return message;
	}

	public static class Builder {
		private String to;
		private ActionType actionType;
		private String objectId;
		private String message;

		public Builder setTo(String to) {
			this.to = to;
			return this;
		}

		public Builder setActionType(ActionType actionType) {
			this.actionType = actionType;
			return this;
		}

		public Builder setObjectId(String objectId) {
			this.objectId = objectId;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public GameRequestContent build() {
			return new GameRequestContent(this);
		}
	}
}
