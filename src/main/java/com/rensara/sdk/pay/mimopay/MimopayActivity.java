/*
 * Runs a Mimopay top-up screen. startPayActivity stores a static recharge callback and starts the
 * activity. onCreate shows loading, inflates the layout by resource name and requests a recharge
 * order id. The callback fills the user id, product name and transaction id used later by the
 * Mimopay client. Each click handler calls initMimopay with one channel constant. initMimopay
 * converts the secret keys, builds a new client from those fields and starts that channel.
 * mMimopayInterface reports 0 and closes the screen only on a "SUCCESS" result.
 */
package com.rensara.sdk.pay.mimopay;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.rensara.sdk.api.EGSDKImpl;
import com.rensara.sdk.mgr.EGCenterPlugin;
import com.rensara.sdk.mgr.NetWorkMgr;
import com.rensara.utils.EGUtil;
import com.rensara.utils.PayConfig;
import com.rensara.utils.StateCodeUtil;
import com.rensara.utils.UiUtil;
import com.mimopay.Mimopay;
import com.mimopay.MimopayInterface;
import com.mimopay.merchant.Merchant;

import java.util.ArrayList;

public class MimopayActivity extends Activity{
	private static String TAG = "MimopayActivity";
	/**
	 * Static, so the most recently created instance and callback are the ones used.
	 */
	private static Activity mActivity;
	private static EGCenterPlugin.RechargeCallBack mcallback;

	/**
	 * LASTRESULT and STAGGATE have no case in initMimopay; passing either builds a client but
	 * starts no payment.
	 */
	private final int SMARTFREN	= 1;
	private final int SEVELIN	= 2;
	private final int BCA		= 3;
	private final int BERSAMA	= 4;
	private final int UPOINTHRN	= 5;
	private final int UPOINT	= 6;
	private final int XLAIRTIME	= 7;
	private final int XLHRN		= 8;
	private final int INDOSAT	= 9;
	private final int MPOINT	= 10;
	private final int DPOINT	= 11;
	private final int CELCOM	= 12;
	private final int TRI		= 13;
	private final int VNTELCO	= 14;
	private final int LASTRESULT= 15;
	private final int STAGGATE	= 16;

	/**
	 * Passed to enableGateway on every client that initMimopay builds.
	 */
	private boolean mbGateway	= true;

	private String emailOrUserId;
	private String productName;
	private String transactionId;

	Mimopay mMimopay = null;
	//---------------------------------------------------------------
	private NetWorkMgr.EGNetCallBack callback = new NetWorkMgr.EGNetCallBack() {

		// Success fills the user id, product name and transaction id that the Mimopay constructor
		// takes. They stay null until this runs. Failure shows two toasts, reports 2 and closes the screen.
		@Override
		public void onResult(int code, NetWorkMgr.NetworkResult result) {
			UiUtil.dissmissLoading(mActivity);
			if (code == 0) {
				EGSDKImpl sdkCxt = EGSDKImpl.getInstance();
				emailOrUserId =	sdkCxt.getUserInfo().longUid;
				productName = "EGPoints";
				transactionId = result.result;
			} else {
				UiUtil.showToast(mActivity, StateCodeUtil.getStringByCode(MimopayActivity.this, code));
				UiUtil.showToast(mActivity, mActivity.getResources().getString(
						mActivity.getResources().getIdentifier("eg_string_pay_get_order_fail", "string", mActivity.getPackageName())));
				if( mcallback != null )
					mcallback.onRechargeResult(2);
				mActivity.finish();				
			}
		}

	};
	//---------------------------------------------------------------

	public static void startPayActivity(Activity context,EGCenterPlugin.RechargeCallBack callback) {
		// Stored statically before the activity starts so the new instance can report through it.
		mcallback = callback;
		Intent intent = new Intent(context, MimopayActivity.class);
		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		UiUtil.showLoading(mActivity,mActivity.getResources().getString(
					mActivity.getResources().getIdentifier("eg_string_pay_text_eg_order", "string", mActivity.getPackageName())),false);
		EGUtil.log(TAG, "MimopayActivity: onCreate");
		initViews();
	}

	private void initViews() {
		// getIdentifier returns 0 when no resource has that name, so the host app must ship these
		// layout and id names.
		setContentView(getResources().getIdentifier("mimopay_main","layout",getPackageName()));
		// 返回
		ImageButton back = (ImageButton)findViewById(getResources().getIdentifier("eg_header_back","id",getPackageName()));
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mActivity.finish();
			}
		});
		
		NetWorkMgr.getInstance().doRequestRechargeOrderId(null, null, null,callback );
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Each configuration change reinflates the layout and sends another order-id request,
		// whose reply overwrites the three fields.
		initViews();
	}

	/**
	 * A fresh client is built on every click from whatever the fields hold then. They are null if
	 * the order-id reply has not yet arrived.
	 */
	public void initMimopay(int mode){
		String merchantCode		= PayConfig.MIMOPAY_merchantCode;
        String secretKeyStaging = PayConfig.MIMOPAY_secretKeyStaging;
        String secretKeyGateway = PayConfig.MIMOPAY_secretKeyGateway;

        String currency			= "IDR";
        
        // If either Merchant.get call throws, that variable keeps its unconverted PayConfig value
        // assigned above. The null check below then stops only null values.
        try
        {
        	//secretKey need to be converted with this two mode (gateway/staging)
        	secretKeyStaging	= Merchant.get(true,  PayConfig.MIMOPAY_secretKeyStaging);
        	secretKeyGateway	= Merchant.get(false, PayConfig.MIMOPAY_secretKeyGateway);
        }catch(Exception e)
        {    		
        }

		if( secretKeyStaging!=null && secretKeyGateway!=null)
		{
			mMimopay = new Mimopay(mActivity, emailOrUserId,
					merchantCode, productName, transactionId,
					secretKeyStaging, secretKeyGateway, currency, mMimopayInterface);

			//apply gateway
			mMimopay.enableGateway(mbGateway);

			//turn off payment LOG for production
			mMimopay.enableLog(false);
		} else {
			// Nothing is reported to mcallback here, and the screen stays open.
			Toast.makeText(getApplicationContext(), "secretKey problem!", Toast.LENGTH_LONG).show();
			return;
		}

		// Currency is IDR by default. Only the three MYR cases change it, on this new client, so a
		// later click on another channel is back to IDR.
		switch( mode ) {
		case SMARTFREN:
			//payment smartfren
			mMimopay.executeTopup("smartfren");
			break;
		case SEVELIN:
			//payment sevelin
			mMimopay.executeTopup("sevelin");	
			break;
		case BCA:
			//payment ATM_BCA
			mMimopay.executeATMs("atm_bca");
			break;
		case BERSAMA:
			//payment ATM_BERSAMA
			mMimopay.executeATMs("atm_bersama");
			break;
		case UPOINTHRN:
			//payment UPOINTHRN
			mMimopay.executeUPointHrn();
			break;
		case UPOINT:
			//payment UPOINTAIRTIME
			mMimopay.executeUPointAirtime();
			break;
		case XLAIRTIME:
			//payment XLAIRTIME
			mMimopay.executeXLAirtime();
			break;
		case XLHRN:
			//payment XLHRN
			mMimopay.executeXLHrn();
			break;
		case INDOSAT:
			//payment INDOSAT
			mMimopay.executeIndosatAirtime();
			break;
		case MPOINT:
			//payment mPOINT, MYR currency payment.
			mMimopay.setCurrency("MYR");
			mMimopay.executeMPointAirtime();
			break;
		case DPOINT:
			//payment dPOINT, MYR currency payment.
			mMimopay.setCurrency("MYR");
			mMimopay.executeDPointAirtime();
			break;
		case CELCOM:
			//payment celCOM, MYR currency payment.
			mMimopay.setCurrency("MYR");
			mMimopay.executeCelcomAirtime();
			break;
		case TRI:
			//payment TRI
			mMimopay.executeTriAirtime();
			break;
		case VNTELCO:
			//payment VNTELCO
			mMimopay.executeVnTelco();
			break;

		}
	}

    public void onClickSmartfren(View v){

    	initMimopay(SMARTFREN);
    }

    public void onClickSevelin(View v){

    	initMimopay(SEVELIN);
    }

    public void onClickAtmBca(View v){

    	initMimopay(BCA);
    }

    public void onClickAtmBersama(View v){

    	initMimopay(BERSAMA);
    }

    public void onClickUpoint(View v){

    	initMimopay(UPOINT);
    }

    public void onClickVntelco(View v){

    	initMimopay(VNTELCO);
    }

    public void onClickIndosat(View v){

    	initMimopay(INDOSAT);
    }

    /**
     * Some handler names differ from their constants. For example, onClickXlPulsa passes
     * XLAIRTIME, onClickUpoint passes UPOINT (which runs executeUPointAirtime), and onClickDigi
     * passes DPOINT.
     */
    public void onClickXlPulsa(View v){

    	initMimopay(XLAIRTIME);
    }

    public void onClickXlVoucher(View v){

    	initMimopay(XLHRN);
    }

    public void onClickMpoint(View v){

    	initMimopay(MPOINT);
    }

    public void onClickUpointThrn(View v){

    	initMimopay(UPOINTHRN);
    }

    public void onClickTri(View v){

    	initMimopay(TRI);
    }

    public void onClickCelcom(View v){

    	initMimopay(CELCOM);
    }

    public void onClickDigi(View v){

    	initMimopay(DPOINT);
    }
	
	
    private MimopayInterface mMimopayInterface = new MimopayInterface() {
        @Override
        public void onReturn(String strResult, ArrayList<String> prodtData) {
            EGUtil.log(TAG,"onReturn: " + strResult);
            String message = "";
            // A null product list returns before the result is checked, so even a success gives no
            // callback and no toast.
            if( prodtData == null )  {
                return;
            }
            // The check is exact and case-sensitive. Any other string shows the toast "Payment
            // Failed!" and leaves the screen open without calling mcallback.
            if( strResult.equals("SUCCESS") )  {
                if( mcallback != null )
                	mcallback.onRechargeResult(0);
                mActivity.finish();
            }
            else
            {
                message = message + "Payment Failed!";

                UiUtil.showToast(mActivity, message);
            }
        }
    };

}
