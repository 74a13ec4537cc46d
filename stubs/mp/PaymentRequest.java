// Stand-in for the Fortumo SDK (mp): a payment request and its builder.
package mp;

public class PaymentRequest {
	final String productName;

	private PaymentRequest(String productName) {
		this.productName = productName;
	}

	public static class PaymentRequestBuilder {
		/** Only the product name is kept (the result broadcast echoes it); the stand-in bills no service. */
		private String productName;

		public void setService(String serviceId, String inAppSecret) {
		}

		public void setDisplayString(String displayString) {
		}

		public void setProductName(String productName) {
			this.productName = productName;
		}

		public void setType(int type) {
		}

		public PaymentRequest build() {
			return new PaymentRequest(productName);
		}
	}
}
