// Stand-in for an online payment service (a billing service that can't be had here), written for
// this project. It charges nothing: every payment answers "unpaid" unless a test has called
// setPaid(true).
package pay;

public class OnlinePay {
	public static final String PAID = "paid";
	public static final String UNPAID = "unpaid";

	private static boolean paid = false;

	private OnlinePay() {
	}

	// Only tests call this, to make the next payments succeed
	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	// Pays an order; answers PAID or UNPAID on the calling thread
	public static String pay(String orderNo, String amount) {
		return paid ? PAID : UNPAID;
	}
}
