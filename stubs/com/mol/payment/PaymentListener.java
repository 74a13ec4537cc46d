// Stand-in for the MOL payment SDK (com.mol.payment): the payment result listener.
package com.mol.payment;

import android.os.Bundle;

public interface PaymentListener {
    void onBack(int action, Bundle result);
}
