/*
 * Shows one order's payment and progress screen and lets the user act on it. The order arrives as
 * a serializable intent extra and is fetched again from the server unless its status is a
 * cancellation state. Its status then selects one layout method, which sets the step indicators,
 * pay options, coupon picker and bottom buttons. Network calls go through ServiceProvider with
 * INetResponse callbacks: getResponse unwraps each reply, and UI work is moved onto the main
 * thread through runOnUiThread or mHandler. Child screens for receiver info, comments, coupons and
 * payment report back through onActivityResult, which either reloads the order from the server or
 * patches mOrder locally.
 */
package com.mirotra.qzuser.modules.order;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.mirotra.android.chat.activity.ChatActivity;
import com.mirotra.android.core.db.orm.util.Log;
import com.mirotra.android.core.ui.activity.ProfileCouponActivity;
import com.mirotra.android.core.ui.view.dialogs.ThemeDialog;
import com.mirotra.android.core.ui.view.dialogs.ThemeDialog.OnSweetClickListener;
import com.mirotra.android.core.utils.Methods;
import com.mirotra.qzuser.R;
import com.mirotra.qzuser.base.UserInfo;
import com.mirotra.qzuser.data.model.Orderr;
import com.mirotra.qzuser.modules.homepage.HomepageActivity;
import com.mirotra.qzuser.network.INetRequest;
import com.mirotra.qzuser.network.INetResponse;
import com.mirotra.qzuser.network.ServiceProvider;
import com.mirotra.qzuser.network.json.JsonObject;
import com.mirotra.qzuser.network.json.JsonValue;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class PaymentActivity extends Activity {
  /**
   * Request codes tell onActivityResult which child screen has returned; payment is the only one
   * also handled when the result is not RESULT_OK.
   */
  private final static int REQUEST_CODE_PAYMENT = 1;

  private final static int REQUEST_CODE_COMMENT = 2;

  private final static int REQUEST_CODE_RECEIVE = 3;

  private final static int REQUEST_CODE_COUPON = 4;

  /**
   * Step indicators for the order's progress. Each layout method sets alpha 0.5 on the steps
   * already passed, and onPayDepositSuccess is the only place that sets one back to 1.0.
   */
  private View mStatusNew;

  private View mStatusDeposit;

  private View mStatusTail;

  private View mStatusDelivery;

  private View mStatusAppraise;

  /**
   * Two alternative bottom bars. After any layout method finishes, at most one of mBottomPay and
   * mBottomOthr is visible, and from the delivered state on neither is.
   */
  private View mBottomPay;

  private View mBottomOthr;

  private View mLineBtn;

  /**
   * Its clickable flag acts as an in-flight guard. It is cleared when a payment starts and set
   * again on a network error, on a failed or abandoned payment, or by the pay-all dialog.
   */
  private View mBtnPay;

  private View mBtnContact;

  private View mBtnDeliver;

  private View mBtnAppraise;

  private View mBtnTail;

  private TextView mTipPayTop;

  private TextView mTipPayBottom;

  private TextView mContent;

  private View mReceive;

  private TextView mNameText;

  private View mPhoneLine;

  private TextView mPhoneText;

  private View mAddressLine;

  private TextView mAddressText;

  private View mBlankLine;

  private View mPayType;

  private View mPayLine;

  private View mPayAlipay;

  private TextView mTipsView;

  private TextView mCost;

  private View mCouponLine;

  private View mCouponContainer;

  private TextView mCoupon;

  private TextView mCouponNone;

  private TextView mTitleLeft;

  private TextView mTitleCenter;

  private TextView mTitleRight;

  /**
   * The Handler is created while the activity is constructed on the main thread, so every runnable
   * posted to it runs on the UI thread, even when posted from a network callback.
   */
  private Handler mHandler = new Handler();

  /**
   * Defaults to true unless the caller passes order_new=false. Combined with STATUS_NEW, it makes
   * back open the unpaid-reminder dialog instead of leaving.
   */
  private boolean mIsNewCreated;

  /**
   * The order that every layout and network method reads. It is replaced after a server refresh
   * and after the receiver-info screen returns, and it is passed to Orderr.parse after deliver and
   * coupon updates.
   */
  private Orderr mOrder;

  private Activity mActivity;

  /**
   * Set only when the user taps pay. The success dialog therefore follows a payment made on this
   * screen and does not appear when the screen opens on an order that is already paid.
   */
  private boolean mShowRefreshResult;

  /**
   * Dialog fields are kept so that a new dialog can replace an open one and so that confirm
   * listeners can dismiss their own dialog.
   */
  private ThemeDialog mAlertDialog;

  private ThemeDialog mSuccessDialog;

  private ThemeDialog mPayAllDialog;

  private ThemeDialog mCancelDialog;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Must come before setContentView, which runs in initViews; Android rejects window features
    // requested after the content is set. The title layout itself is installed later with
    // setFeatureInt.
    requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

    // The order matters: initViews reads mOrder for the summary text and price, and bindListeners
    // needs the views that initViews looks up.
    initMemberVariables();
    initViews();
    bindListeners();

    mShowRefreshResult = false;
    // Statuses that are not multiples of ten are cancellation states, laid out from the order as
    // passed in
    if (mOrder.getOrder_status() % 10 != 0) {
      // onCreate already runs on the UI thread, so this runs at once; refreshOrderStatus still
      // posts its own work through mHandler.
      runOnUiThread(new Runnable() {
        public void run() {
          refreshOrderStatus();
        }
      });
    } else {
      // Until the server copy arrives, only the summary text and price are filled in, and the
      // status layout stays as the XML defines it.
      refreshOrderFromNet();
    }
  }

  /**
   * The intent must carry an Orderr under "order"; the log line dereferences it straight away.
   */
  private void initMemberVariables() {
    mActivity = this;
    mOrder = (Orderr) getIntent().getSerializableExtra("order");
    mIsNewCreated = getIntent().getBooleanExtra("order_new", true);

    Log.d("OrderTest", "Start:::::::::::::::getService_id" + mOrder.getService_id() + " "
        + mOrder.getGrapher_name() + " " + mOrder.getPlace() + " " + mOrder.getOrder_status());
  }

  /**
   * Looks up every view, fills the summary and price, and installs the custom title. The title
   * views are looked up after setFeatureInt has applied the title layout.
   */
  private void initViews() {
    setContentView(R.layout.activity_payment);

    mStatusNew = findViewById(R.id.status_pay_new);
    mStatusDeposit = findViewById(R.id.status_pay_deposit);
    mStatusTail = findViewById(R.id.status_pay_tail);
    mStatusDelivery = findViewById(R.id.status_pay_delivery);
    mStatusAppraise = findViewById(R.id.status_pay_appraise);

    mBottomPay = findViewById(R.id.bottom_pay);
    mBottomOthr = findViewById(R.id.bottom_othr);

    mLineBtn = findViewById(R.id.line_btn);
    mBtnPay = findViewById(R.id.btn_pay);
    mBtnContact = findViewById(R.id.btn_contact);
    mBtnDeliver = findViewById(R.id.btn_delivery);
    mBtnAppraise = findViewById(R.id.btn_appraise);
    mBtnTail = findViewById(R.id.btn_tail);
    mTipPayTop = (TextView) findViewById(R.id.tip_pay_top);
    mTipPayBottom = (TextView) findViewById(R.id.tip_pay_bottom);

    mCost = (TextView) findViewById(R.id.cost);

    mContent = (TextView) findViewById(R.id.content);
    mContent.setText(getContent());

    mReceive = findViewById(R.id.receive);
    mNameText = (TextView) findViewById(R.id.name_text);
    mPhoneLine = findViewById(R.id.phone_line);
    mPhoneText = (TextView) findViewById(R.id.phone_text);
    mAddressLine = findViewById(R.id.address_line);
    mAddressText = (TextView) findViewById(R.id.address_text);

    mBlankLine = findViewById(R.id.blank_line);
    mPayType = findViewById(R.id.pay_type);
    mPayLine = findViewById(R.id.pay_line);
    mPayAlipay = findViewById(R.id.pay_alipay);
    mTipsView = (TextView) findViewById(R.id.tips);

    mCouponLine = findViewById(R.id.coupon_line);
    mCouponContainer = findViewById(R.id.coupon_container);
    mCoupon = (TextView) findViewById(R.id.coupon);
    mCouponNone = (TextView) findViewById(R.id.coupon_none);

    // Applies the title layout requested in onCreate; the three title views are looked up only
    // after this call.
    getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_normal);
    mTitleLeft = (TextView) findViewById(R.id.title_bar_left);
    mTitleLeft.setText(getString(R.string.payment_btn_left));

    // setCompoundDrawables uses the bounds already on the drawable, so without setBounds the back
    // icon would be drawn at zero size.
    Drawable drawable = getResources().getDrawable(R.drawable.nav_back_normal);
    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
    mTitleLeft.setCompoundDrawables(drawable, null, null, null);

    mTitleCenter = (TextView) findViewById(R.id.title_bar_center);
    mTitleCenter.setText(getString(R.string.payment_title));
    mTitleCenter.setVisibility(View.VISIBLE);

    mTitleRight = (TextView) findViewById(R.id.title_bar_right);

    updatePrice();
  }

  /**
   * The price is truncated to whole yuan, so 299.9 shows as 299. The part between the # markers is
   * what Methods.getColoredString receives together with Color.RED, and special orders get a
   * different prefix.
   */
  private void updatePrice() {
    float price = mOrder.getPrice();
    if (mOrder.isSpecial()) {
      mCost.setText(Methods.getColoredString(getString(R.string.payment_cost_special_prefix) + "#"
          + ((int) price) + "元#", Color.RED));
    } else {
      mCost.setText(Methods.getColoredString(getString(R.string.payment_cost_prefix) + "#"
          + ((int) price) + "元#", Color.RED));
    }
  }

  /**
   * Offers the cancel-request title button from deposit paid through retouched; a new order and
   * every other status hide it. Called only after a server refresh, so it relies on the freshly
   * fetched status.
   */
  private void updateRightControlStatus() {
    switch (mOrder.getOrder_status()) {
      case Orderr.STATUS_NEW:
        mTitleRight.setVisibility(View.INVISIBLE);
        break;
      case Orderr.STATUS_PRE_PAYED:
      case Orderr.STATUS_CONFIRMED:
      case Orderr.STATUS_SHOOTED:
      case Orderr.STATUS_PAYED_ALL:
      case Orderr.STATUS_RETOUCHMED:
        mTitleRight.setText("申请退单");
        mTitleRight.setVisibility(View.VISIBLE);
        mTitleRight.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            onCancelClicked();
          }
        });
        break;

      default:
        mTitleRight.setText("");
        mTitleRight.setVisibility(View.INVISIBLE);
        break;
    }
  }

  /**
   * Cancelling takes two steps. The server first returns a confirmation text under cancelAsk,
   * which is shown in a dialog, and only that dialog's confirm calls closeOrder. An empty or
   * missing text shows nothing, and Integer.parseInt throws if the order id is not numeric.
   */
  private void onCancelClicked() {
    ServiceProvider.orderCancelAsk(Integer.parseInt(mOrder.getOrder_id()), new INetResponse() {

      @Override
      public void response(INetRequest req, JsonValue obj) {
        JsonObject respones = getResponse(obj);
        if (respones != null) {
          String cancelMessage = respones.getString("cancelAsk");
          if (!TextUtils.isEmpty(cancelMessage)) {
            showCancelDialog(cancelMessage);
          }
        }
      }
    });
  }

  /**
   * The dialog is built inside runOnUiThread because this method is called from a network
   * callback.
   */
  private void showCancelDialog(final String cancelMessage) {
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        mCancelDialog =
            new ThemeDialog(mActivity, 3).setTitleText("")
                .setContentText(cancelMessage).setConfirmText("确认").showCancelButton(true)
                .setCancelText("取消")
                .setConfirmClickListener(new OnSweetClickListener() {
                  @Override
                  public void onClick(ThemeDialog sweetAlertDialog) {
                    closeOrder();
                  }
                });
        mCancelDialog.show();
      }
    });
  }

  /**
   * On a reply that contains cancelConfirm, it closes the dialog, toasts the server's text and
   * switches to the cancelled layout locally. mOrder's status is not changed and no refetch
   * follows; any other reply leaves the dialog open without a message.
   */
  private void closeOrder() {
    ServiceProvider.orderCancelConfirm(Integer.parseInt(mOrder.getOrder_id()), new INetResponse() {
      @Override
      public void response(INetRequest req, JsonValue obj) {
        JsonObject respones = getResponse(obj);
        if (respones != null && respones.containsKey("cancelConfirm")) {
          final String textOK = respones.getString("cancelConfirm");
          runOnUiThread(new Runnable() {
            @Override
            public void run() {
              mCancelDialog.dismiss();
              Methods.showThemeToast(PaymentActivity.this, textOK, false, Toast.LENGTH_LONG);
              onCanceled();
              mTitleRight.setVisibility(View.GONE);
            }
          });
        }
      }
    });
  }

  /**
   * Fills the payment_content format with service, grapher name, date, time and place. Each
   * missing piece is replaced by payment_content_null.
   */
  private String getContent() {
    String date = mOrder.getDate_num();
    if (TextUtils.isEmpty(date)) {
      date = getString(R.string.payment_content_null);
    } else {
      try {
        // date_num is expected as yyyyMMdd and is reformatted with a year, month and day pattern
        // in the default locale. If parsing throws, the raw string is shown unchanged.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        date =
            new SimpleDateFormat("yyyy年MMMdd日", Locale.getDefault()).format(format.parse(date));
      } catch (ParseException e) {
        e.printStackTrace();
      }
    }

    String timeString;
    int time = mOrder.getTime_num();
    if (time == 0) {
      timeString = getString(R.string.payment_content_null);
    } else {
      // time_num packs hours and minutes as HHMM, so 930 gives 9:30 and 1405 gives 14:05. A value
      // of 0 is treated as unset.
      timeString = (time / 100) + ":" + String.format("%02d", time % 100);
    }

    String place = mOrder.getPlace();
    if (TextUtils.isEmpty(place)) {
      place = getString(R.string.payment_content_null);
    }

    Log.d("OrderTest",
        "Order Info" + mOrder.getPlace() + "Status" + mOrder.getOrder_status() + mOrder.getOrder_id());
    return String.format(getString(R.string.payment_content), mOrder.getService_name(),
        mOrder.getGrapher_name(),
        date, timeString, place);
  }

  /**
   * A newly created unpaid order asks for confirmation first. Otherwise back goes to
   * HomepageActivity with the order and finishes, instead of returning to the previous screen.
   */
  @Override
  public void onBackPressed() {
    if (mIsNewCreated && mOrder.getOrder_status() == Orderr.STATUS_NEW) {
      showAlertDialog();
    } else {
      Intent intent = new Intent(mActivity, HomepageActivity.class);
      intent.putExtra("order", mOrder);
      startActivity(intent);
      finish();
    }
  }

  /**
   * An open copy is dismissed first, so repeated back presses do not stack dialogs. Confirm leaves
   * for the homepage exactly as the other branch of onBackPressed does.
   */
  private void showAlertDialog() {
    if (mAlertDialog != null && mAlertDialog.isShowing()) {
      mAlertDialog.dismiss();
      mAlertDialog = null;
    }
    mAlertDialog =
        new ThemeDialog(mActivity, 3)
            .setTitleText("")
            .setContentText("已保存至我的订单\n请在20分钟内完成支付")
            .setConfirmText("知道了")
            .showCancelButton(true)
            .setCancelText("继续支付")
            .setConfirmClickListener(
                new OnSweetClickListener() {
                  @Override
                  public void onClick(ThemeDialog sweetAlertDialog) {
                    Intent intent = new Intent(mActivity, HomepageActivity.class);
                    intent.putExtra("order", mOrder);
                    startActivity(intent);
                    finish();
                  }
                });
    mAlertDialog.show();
  }

  /**
   * Confirming switches to the pay layout through onDefault and then replaces its tips: the top
   * line shows the tail amount and the bottom line is hidden. It also makes pay clickable again,
   * and it leaves mOrder's status untouched.
   */
  private void showPayAllDialog() {
    mPayAllDialog =
        new ThemeDialog(mActivity, 3)
            .setTitleText("支付尾款")
            .setContentText("订单已拍摄?")
            .setConfirmText("确认")
            .setCancelText("取消")
            .setConfirmClickListener(
                new OnSweetClickListener() {
                  @Override
                  public void onClick(ThemeDialog sweetAlertDialog) {
                    onDefault();
                    mBtnPay.setClickable(true);
                    mTipPayTop.setText(String.format(getString(R.string.payment_pay_tip_left),
                        mOrder.getTail()));
                    mTipPayBottom.setVisibility(View.GONE);
                    mPayAllDialog.dismiss();
                  }
                });
    mPayAllDialog.show();
  }

  /**
   * Does nothing unless a payment was started on this screen. Any earlier copy is dismissed before
   * the new one is shown.
   */
  private void showSuccessDialog() {
    if (mShowRefreshResult) {
      if (mSuccessDialog != null && mSuccessDialog.isShowing()) {
        mSuccessDialog.dismiss();
        mSuccessDialog = null;
      }
      mSuccessDialog =
          new ThemeDialog(mActivity, 2)
              .setTitleText("")
              .setContentText("快向你的摄影师打个招呼\n聊聊想要拍的风格和服装")
              .setConfirmText("知道了")
              .showCancelButton(false)
              .setConfirmClickListener(
                  new OnSweetClickListener() {
                    @Override
                    public void onClick(ThemeDialog sweetAlertDialog) {
                      // Runs the contact button's listener, which opens the chat only for a
                      // logged-in user.
                      mBtnContact.performClick();
                      mSuccessDialog.dismiss();
                    }
                  });
      mSuccessDialog.show();
    }
  }

  private void bindListeners() {
    mTitleLeft.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        onBackPressed();
      }
    });

    // Opens the receiver editor with the current order. The edited order comes back under
    // REQUEST_CODE_RECEIVE and replaces mOrder.
    mReceive.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Intent intent = new Intent(mActivity, ReceiveInfoActivity.class);
        intent.putExtra("order", mOrder);
        mActivity.startActivityForResult(intent, REQUEST_CODE_RECEIVE);
      }
    });

    // The name, phone and address rows open the editor only while the order is new; in any other
    // status a tap is ignored.
    mNameText.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (mOrder.getOrder_status() == Orderr.STATUS_NEW) {
          mReceive.performClick();
        }
      }
    });
    mPhoneText.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (mOrder.getOrder_status() == Orderr.STATUS_NEW) {
          mReceive.performClick();
        }
      }
    });
    mAddressText.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (mOrder.getOrder_status() == Orderr.STATUS_NEW) {
          mReceive.performClick();
        }
      }
    });

    // Receiver name and phone must be filled before paying; the address is not checked. The button
    // is disabled and mShowRefreshResult is set before the request, so a double tap cannot start a
    // second payment.
    mBtnPay.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (TextUtils.isEmpty(mOrder.getOwner_name())) {
          Methods.showThemeToast(PaymentActivity.this, "请填写收件人", false);
        } else if (TextUtils.isEmpty(mOrder.getOwner_phone())) {
          Methods.showThemeToast(PaymentActivity.this, "请填写收件电话", false);
        } else {
          mBtnPay.setClickable(false);
          mShowRefreshResult = true;
          prePayOrder();
        }
      }
    });

    // Only a logged-in user gets a response; otherwise the tap does nothing. The addFriend reply
    // supplies the chat id, name and avatar, and any key that is missing is passed to ChatActivity
    // as a null extra.
    mBtnContact.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (UserInfo.getInstance().isLogin()) {
          ServiceProvider.addFriend(mOrder.getGrapher_id(), new INetResponse() {
            @Override
            public void response(INetRequest req, JsonValue obj) {
              JsonObject respones = getResponse(obj);
              String ownerEasemobName = null;
              String ownerName = null;
              String headImg = null;
              if (null != respones) {
                if (respones.containsKey("ownerEasemobName")) {
                  ownerEasemobName = respones.getString("ownerEasemobName");
                }
                if (respones.containsKey("ownerName")) {
                  ownerName = respones.getString("ownerName");
                }
                if (respones.containsKey("headImg")) {
                  headImg = respones.getString("headImg");
                }
                Intent intent = new Intent(mActivity, ChatActivity.class);
                intent.putExtra("userId", ownerEasemobName);
                intent.putExtra("headimg", headImg);
                intent.putExtra("titleName", ownerName);
                startActivity(intent);
              } else {
                onNetworkError();
              }
            }
          });
        }
      }
    });

    // Marks the order delivered on the server and passes the returned order to Orderr.parse with
    // mOrder. It then refetches the order so the layout is redrawn from the server state.
    mBtnDeliver.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        ServiceProvider.update_order_status(mOrder.getOrder_id(),
            Orderr.STATUS_DELIVERED, new INetResponse() {
              @Override
              public void response(INetRequest req, JsonValue obj) {
                JsonObject respones = getResponse(obj);
                if (respones != null && respones.containsKey("order")) {
                  Orderr.parse(respones.getJsonObject("order"), mOrder);
                  refreshOrderFromNet();
                } else {
                  onNetworkError();
                }
              }
            });
      }
    });

    // The comment screen's RESULT_OK triggers a refetch, which moves the layout on to the
    // commented state.
    mBtnAppraise.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View view) {
        Intent intent = new Intent(mActivity, CommentActivity.class);
        intent.putExtra("order", mOrder);
        mActivity.startActivityForResult(intent, REQUEST_CODE_COMMENT);
      }
    });

    // Lists the coupons for this service; the chosen coupon id comes back under
    // REQUEST_CODE_COUPON.
    mCouponContainer.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Intent intent = new Intent(mActivity, ProfileCouponActivity.class);
        intent.putExtra(ProfileCouponActivity.EXTRA_SERVICE_ID, mOrder.getService_id());

        startActivityForResult(intent, REQUEST_CODE_COUPON);
      }
    });

    // Asks for confirmation before switching to the pay layout for the tail amount.
    mBtnTail.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        showPayAllDialog();
      }
    });
  }

  /**
   * Fetches the order and replaces mOrder with the parsed result. refreshOrderStatus posts the
   * status layout, while the title button, coupon row and price are refreshed in a separate
   * runOnUiThread block. A failure shows the network toast and makes pay clickable again.
   */
  private void refreshOrderFromNet() {
    ServiceProvider.get_one_order(mOrder.getOrder_id(), new INetResponse() {
      @Override
      public void response(INetRequest req, JsonValue obj) {
        JsonObject response = getResponse(obj);
        if (response != null && response.containsKey("order")) {
          mOrder = Orderr.parse(response.getJsonObject("order"), mOrder);

          refreshOrderStatus();
          runOnUiThread(new Runnable() {

            @Override
            public void run() {
              updateRightControlStatus();
              refreshCouponUI();
              updatePrice();
            }
          });
        } else {
          onNetworkError();
        }
      }
    });
  }

  /**
   * Maps the status to one layout method and then redraws the receiver and coupon rows. STATUS_NEW
   * and any unlisted status fall through to onDefault, the pay layout.
   */
  private void refreshOrderStatus() {
    Log.d("OrderTest", "refreshOrderStatus:::::::::::::::getService_id" + mOrder.getService_id()
        + " " + mOrder.getGrapher_name() + " " + mOrder.getPlace() + " "
        + mOrder.getOrder_status());
    // Posted so it runs on the UI thread when called from a network callback. It reads mOrder when
    // it runs, not when it is posted.
    mHandler.post(new Runnable() {
      @Override
      public void run() {
        switch (mOrder.getOrder_status()) {
          case Orderr.STATUS_PRE_PAYED:
            Log.d("OrderTest", "refreshOrderStatus:::::::::::::::STATUS_PRE_PAYED");
            onPayDepositSuccess();
            break;
          case Orderr.STATUS_CONFIRMED:
          case Orderr.STATUS_PAYED_ALL:
            Log.d("OrderTest", "refreshOrderStatus:::::::::::::::STATUS_PAYED_ALL+STATUS_CONFIRMED");
            onPayTailSuccess();
            break;
          case Orderr.STATUS_SHOOTED:
          case Orderr.STATUS_RETOUCHMED:
            Log.d("OrderTest", "refreshOrderStatus:::::::::::::::STATUS_SHOOTED+STATUS_RETOUCHMED");
            onShooted();
            break;
          case Orderr.STATUS_DELIVERED:
            Log.d("OrderTest", "refreshOrderStatus:::::::::::::::STATUS_DELIVERED");
            onDelivered();
            break;
          case Orderr.STATUS_COMMENTED:
            Log.d("OrderTest", "refreshOrderStatus:::::::::::::::STATUS_COMMENTED");
            onCommented();
            break;
          case Orderr.STATUS_CANCELED_BY_TIME:
            Log.d("OrderTest", "refreshOrderStatus:::::::::::::::STATUS_CANCELED_BY_TIME");
            onCanceledByTime();
            break;
          case Orderr.STATUS_REQUEST_CANCELED_BY_USER:
          case Orderr.STATUS_REQUEST_CANCELED_BY_GRAPHER:
          case Orderr.STATUS_CANCEL_CONFIRMED_BY_USER:
          case Orderr.STATUS_CANCEL_CONFIRMED_BY_GRAPHER:
            Log.d("OrderTest", "refreshOrderStatus:::::::::::::::STATUS_REQUEST_CANCELED");
            onCanceled();
            break;
          default:
            onDefault();
            break;
        }
        refreshReceiveUI();
        refreshCouponUI();
      }
    });
  }

  /**
   * Asks the server to create a charge. The raw reply text is passed unchanged to a payment
   * activity whose class name is built from this app's package name. Its outcome returns under
   * REQUEST_CODE_PAYMENT, and a null reply goes to onNetworkError, which makes pay clickable
   * again.
   */
  private void prePayOrder() {
    ServiceProvider.pay_order(mOrder.getOrder_id(), "alipay", new INetResponse() {
      @Override
      public void response(INetRequest req, JsonValue obj) {
        if (obj != null) {
          Intent intent = new Intent();
          String packageName = getPackageName();
          ComponentName componentName = new ComponentName(packageName, packageName
              + ".wxapi.WXPayEntryActivity");
          intent.setComponent(componentName);
          intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE",
              obj.getOriginString());
          startActivityForResult(intent, REQUEST_CODE_PAYMENT);
        } else {
          onNetworkError();
        }
      }
    });
  }

  /**
   * Sends the same request and starts the same payment activity with the same request code as
   * prePayOrder, so onActivityResult handles both the same way.
   */
  private void PayAllOrder() {
    ServiceProvider.pay_order(mOrder.getOrder_id(), "alipay", new INetResponse() {
      @Override
      public void response(INetRequest req, JsonValue obj) {
        if (obj != null) {
          Intent intent = new Intent();
          String packageName = getPackageName();
          ComponentName componentName = new ComponentName(packageName, packageName
              + ".wxapi.WXPayEntryActivity");
          intent.setComponent(componentName);
          intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE",
              obj.getOriginString());
          startActivityForResult(intent, REQUEST_CODE_PAYMENT);
        } else {
          onNetworkError();
        }
      }
    });
  }

  /**
   * Layout for an order that still has to be paid: pay channel, coupon picker and pay bar are
   * shown. The deposit share is deposit as a percentage of the price, rounded to a whole number.
   */
  private void onDefault() {
    mStatusNew.setAlpha(0.5f);

    mBlankLine.setVisibility(View.VISIBLE);
    mPayType.setVisibility(View.VISIBLE);
    mPayLine.setVisibility(View.VISIBLE);
    mPayAlipay.setVisibility(View.VISIBLE);
    mTipsView.setVisibility(View.GONE);

    mCouponLine.setVisibility(View.VISIBLE);
    mCouponContainer.setVisibility(View.VISIBLE);

    mBottomPay.setVisibility(View.VISIBLE);
    mBottomOthr.setVisibility(View.GONE);
    mBtnAppraise.setVisibility(View.GONE);
    mBtnTail.setVisibility(View.VISIBLE);
    mBtnDeliver.setVisibility(View.GONE);

    // The division is done in floating point: deposit 60 and price 300 give 60*100/300 = 20, shown
    // as 20%, and 50 of 299 gives 16.72, rounded to 17. A price of 0 yields infinity or NaN, which
    // Math.round turns into Integer.MAX_VALUE or 0.
    int ratio = Math.round(mOrder.getDeposit() * 100 / mOrder.getPrice());
    mTipPayTop.setText(String.format(getString(R.string.payment_pay_tip_deposit), ratio,
        mOrder.getDeposit()));
    mTipPayBottom.setText(String.format(getString(R.string.payment_pay_tip_left), mOrder.getTail()));
  }

  /**
   * Deposit-paid layout. Payment options and the coupon picker are hidden, the alternative bottom
   * bar is shown with the tail button, and the tips show the remaining tail and the deposit paid.
   * Several views are set more than once, and the last call on each decides what is shown. The
   * success dialog at the end appears only after a payment made on this screen.
   */
  private void onPayDepositSuccess() {
    mStatusNew.setAlpha(0.5f);
    mStatusDeposit.setAlpha(0.5f);
    mStatusTail.setAlpha(1.0f);

    mBlankLine.setVisibility(View.GONE);
    mPayType.setVisibility(View.GONE);
    mPayLine.setVisibility(View.GONE);
    mPayAlipay.setVisibility(View.GONE);
    mTipsView.setVisibility(View.VISIBLE);

    mCouponLine.setVisibility(View.GONE);
    mCouponContainer.setVisibility(View.GONE);

    mTipsView.setText(R.string.payment_tips_payed);
    mBtnContact.setVisibility(View.VISIBLE);
    mBtnDeliver.setVisibility(View.GONE);
    mBtnAppraise.setVisibility(View.GONE);
    mLineBtn.setVisibility(View.GONE);

    mBottomPay.setVisibility(View.VISIBLE);
    mBtnAppraise.setVisibility(View.GONE);

    mBottomPay.setVisibility(View.GONE);
    mBottomOthr.setVisibility(View.VISIBLE);

    mBtnAppraise.setVisibility(View.GONE);
    mBtnTail.setVisibility(View.VISIBLE);
    mBtnDeliver.setVisibility(View.GONE);

    mTipPayTop.setText(String.format(getString(R.string.payment_pay_tip_left), mOrder.getTail()));
    mTipPayBottom
        .setText(String.format(getString(R.string.payment_pay_tip_payed), mOrder.getDeposit()));

    showSuccessDialog();
  }

  /**
   * Fully paid or confirmed. All three payment steps are dimmed, and the alternative bar ends with
   * the tail button hidden and the deliver button shown.
   */
  private void onPayTailSuccess() {
    mStatusNew.setAlpha(0.5f);
    mStatusDeposit.setAlpha(0.5f);
    mStatusTail.setAlpha(0.5f);

    mBlankLine.setVisibility(View.GONE);
    mPayType.setVisibility(View.GONE);
    mPayLine.setVisibility(View.GONE);
    mPayAlipay.setVisibility(View.GONE);
    mTipsView.setVisibility(View.VISIBLE);

    mCouponLine.setVisibility(View.GONE);
    mCouponContainer.setVisibility(View.GONE);

    mTipsView.setText(R.string.payment_tips_payed);
    mBtnContact.setVisibility(View.VISIBLE);
    mBtnDeliver.setVisibility(View.GONE);
    mBtnAppraise.setVisibility(View.GONE);
    mLineBtn.setVisibility(View.GONE);

    mBottomPay.setVisibility(View.GONE);
    mBottomOthr.setVisibility(View.VISIBLE);

    mBtnAppraise.setVisibility(View.GONE);
    mBtnTail.setVisibility(View.GONE);
    mBtnDeliver.setVisibility(View.VISIBLE);
  }

  /**
   * Shot or retouched. The tip reads "shooted" and the button divider is shown; the last
   * assignments leave the tail button visible and the deliver button hidden, with the same tail
   * and deposit tips as the deposit layout.
   */
  private void onShooted() {
    mStatusNew.setAlpha(0.5f);
    mStatusDeposit.setAlpha(0.5f);
    mStatusTail.setAlpha(0.5f);

    mBlankLine.setVisibility(View.GONE);
    mPayType.setVisibility(View.GONE);
    mPayLine.setVisibility(View.GONE);
    mPayAlipay.setVisibility(View.GONE);
    mTipsView.setVisibility(View.VISIBLE);

    mCouponLine.setVisibility(View.GONE);
    mCouponContainer.setVisibility(View.GONE);

    mTipsView.setText(R.string.payment_tips_shooted);
    mBtnContact.setVisibility(View.VISIBLE);
    mBtnDeliver.setVisibility(View.VISIBLE);
    mBtnAppraise.setVisibility(View.GONE);
    mLineBtn.setVisibility(View.VISIBLE);

    mBottomPay.setVisibility(View.GONE);
    mBottomOthr.setVisibility(View.VISIBLE);

    mBtnAppraise.setVisibility(View.GONE);
    mBtnTail.setVisibility(View.VISIBLE);
    mBtnDeliver.setVisibility(View.GONE);

    mTipPayTop.setText(String.format(getString(R.string.payment_pay_tip_left), mOrder.getTail()));
    mTipPayBottom
        .setText(String.format(getString(R.string.payment_pay_tip_payed), mOrder.getDeposit()));
  }

  /**
   * Delivered. Four steps are dimmed and both bottom bars are hidden, leaving contact and appraise
   * with the divider between them.
   */
  private void onDelivered() {
    mStatusNew.setAlpha(0.5f);
    mStatusDeposit.setAlpha(0.5f);
    mStatusTail.setAlpha(0.5f);
    mStatusDelivery.setAlpha(0.5f);

    mBlankLine.setVisibility(View.GONE);
    mPayType.setVisibility(View.GONE);
    mPayLine.setVisibility(View.GONE);
    mPayAlipay.setVisibility(View.GONE);
    mTipsView.setVisibility(View.VISIBLE);

    mCouponLine.setVisibility(View.GONE);
    mCouponContainer.setVisibility(View.GONE);

    mTipsView.setText(R.string.payment_tips_delivered);
    mBtnContact.setVisibility(View.VISIBLE);
    mBtnDeliver.setVisibility(View.GONE);
    mBtnAppraise.setVisibility(View.VISIBLE);
    mLineBtn.setVisibility(View.VISIBLE);

    mBottomPay.setVisibility(View.GONE);
    mBottomOthr.setVisibility(View.GONE);

    mBtnAppraise.setVisibility(View.VISIBLE);
  }

  /**
   * Commented. All five steps are dimmed and appraise, deliver and the divider are hidden, so
   * contact is the only action button still set visible.
   */
  private void onCommented() {
    mStatusNew.setAlpha(0.5f);
    mStatusDeposit.setAlpha(0.5f);
    mStatusTail.setAlpha(0.5f);
    mStatusDelivery.setAlpha(0.5f);
    mStatusAppraise.setAlpha(0.5f);

    mBlankLine.setVisibility(View.GONE);
    mPayType.setVisibility(View.GONE);
    mPayLine.setVisibility(View.GONE);
    mPayAlipay.setVisibility(View.GONE);
    mTipsView.setVisibility(View.VISIBLE);

    mCouponLine.setVisibility(View.GONE);
    mCouponContainer.setVisibility(View.GONE);

    mTipsView.setText(R.string.payment_tips_commented);
    mBtnContact.setVisibility(View.VISIBLE);
    mBtnDeliver.setVisibility(View.GONE);
    mBtnAppraise.setVisibility(View.GONE);
    mLineBtn.setVisibility(View.GONE);

    mBottomPay.setVisibility(View.GONE);
    mBottomOthr.setVisibility(View.GONE);

    mBtnAppraise.setVisibility(View.GONE);
  }

  /**
   * Shared by cancel-request statuses and a confirmed cancel. It also
   * hides the cancel title button so a cancel cannot be asked for twice.
   */
  private void onCanceled() {
    mBlankLine.setVisibility(View.GONE);
    mPayType.setVisibility(View.GONE);
    mPayLine.setVisibility(View.GONE);
    mPayAlipay.setVisibility(View.GONE);
    mTipsView.setVisibility(View.VISIBLE);

    mCouponLine.setVisibility(View.GONE);
    mCouponContainer.setVisibility(View.GONE);

    mTipsView.setText(R.string.payment_tips_canceled);
    mTitleRight.setVisibility(View.GONE);

    mBottomPay.setVisibility(View.GONE);
    mBottomOthr.setVisibility(View.GONE);
    mBtnAppraise.setVisibility(View.GONE);
  }

  /**
   * Same as onCanceled but with the timeout tip. It does not touch the title button, and step
   * indicators keep whatever alpha they already had.
   */
  private void onCanceledByTime() {
    mBlankLine.setVisibility(View.GONE);
    mPayType.setVisibility(View.GONE);
    mPayLine.setVisibility(View.GONE);
    mPayAlipay.setVisibility(View.GONE);
    mTipsView.setVisibility(View.VISIBLE);

    mCouponLine.setVisibility(View.GONE);
    mCouponContainer.setVisibility(View.GONE);

    mTipsView.setText(R.string.payment_tips_canceled_by_time);

    mBottomPay.setVisibility(View.GONE);
    mBottomOthr.setVisibility(View.GONE);
    mBtnAppraise.setVisibility(View.GONE);
  }

  /**
   * When all three receiver fields are empty, only the add-receiver row is shown. If any one field
   * is set, all three rows are shown, with payment_receive_null in place of each missing value.
   */
  private void refreshReceiveUI() {
    if (TextUtils.isEmpty(mOrder.getOwner_name()) && TextUtils.isEmpty(mOrder.getOwner_phone())
        && TextUtils.isEmpty(mOrder.getOwner_address())) {
      mReceive.setVisibility(View.VISIBLE);
      mNameText.setVisibility(View.GONE);
      mPhoneLine.setVisibility(View.GONE);
      mPhoneText.setVisibility(View.GONE);
      mAddressLine.setVisibility(View.GONE);
      mAddressText.setVisibility(View.GONE);
    } else {
      mReceive.setVisibility(View.GONE);

      if (!TextUtils.isEmpty(mOrder.getOwner_name())) {
        mNameText.setVisibility(View.VISIBLE);
        mNameText.setText(getString(R.string.payment_name_prefix) + mOrder.getOwner_name());
      } else {
        mNameText.setVisibility(View.VISIBLE);
        mNameText.setText(getString(R.string.payment_name_prefix)
            + getString(R.string.payment_receive_null));
      }

      if (!TextUtils.isEmpty(mOrder.getOwner_phone())) {
        mPhoneLine.setVisibility(View.VISIBLE);
        mPhoneText.setVisibility(View.VISIBLE);
        mPhoneText.setText(getString(R.string.payment_phone_prefix) + mOrder.getOwner_phone());
      } else {
        mPhoneLine.setVisibility(View.VISIBLE);
        mPhoneText.setVisibility(View.VISIBLE);
        mPhoneText.setText(getString(R.string.payment_phone_prefix)
            + getString(R.string.payment_receive_null));
      }

      if (!TextUtils.isEmpty(mOrder.getOwner_address())) {
        mAddressLine.setVisibility(View.VISIBLE);
        mAddressText.setVisibility(View.VISIBLE);
        mAddressText.setText(getString(R.string.payment_address_prefix)
            + mOrder.getOwner_address());
      } else {
        mAddressLine.setVisibility(View.VISIBLE);
        mAddressText.setVisibility(View.VISIBLE);
        mAddressText.setText(getString(R.string.payment_address_prefix)
            + getString(R.string.payment_receive_null));
      }
    }
  }

  /**
   * A coupon id above zero means a coupon is applied. Its price is truncated to whole yuan, so
   * 10.5 shows as 10, and the amount shows as 0 when the coupon object is absent.
   */
  private void refreshCouponUI() {
    if (mOrder.getCoupon_id() > 0) {
      mCouponNone.setVisibility(View.GONE);

      int coupon = 0;
      if (mOrder.getCoupon() != null) {
        coupon = (int) mOrder.getCoupon().getPrice();
      }
      mCoupon.setText(coupon + "元优惠券");
      mCoupon.setVisibility(View.VISIBLE);
    } else {
      mCoupon.setVisibility(View.GONE);
      mCouponNone.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Unwraps the server envelope. It returns the inner object under "respones" only when errorCode
   * is present and equals 0 and that key exists. Anything else, including a null reply, a reply
   * that is not an object or a nonzero code, gives null, which every caller treats as failure.
   */
  private JsonObject getResponse(JsonValue obj) {
    if (obj != null && obj instanceof JsonObject) {
      JsonObject jObject = (JsonObject) obj;

      if (jObject.containsKey("errorCode")) {
        int errorCode = (int) jObject.getNum("errorCode");
        if (errorCode == 0 && jObject.containsKey("respones")) {
          return jObject.getJsonObject("respones");
        }
      }
    }
    return null;
  }

  /**
   * The toast is posted to the UI thread. The pay button is made clickable again so the user can
   * retry.
   */
  private void onNetworkError() {
    mHandler.post(new Runnable() {
      @Override
      public void run() {
        Toast.makeText(mActivity, "网络有问题了", Toast.LENGTH_SHORT).show();
      }
    });
    mBtnPay.setClickable(true);
  }

  /**
   * Only RESULT_OK is acted on, except that any other result from payment makes pay clickable
   * again. The payment result is read from the pay_result extra; "success" triggers a refetch so
   * the server's new status drives the layout.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (resultCode == Activity.RESULT_OK) {
      if (requestCode == REQUEST_CODE_PAYMENT) {
        // The payment activity must return an Intent with extras; a null Intent or null extras
        // would throw here.
        String result = data.getExtras().getString("pay_result");
        if ("success".equals(result)) {
          refreshOrderFromNet();
        } else {
          mBtnPay.setClickable(true);
        }
      } else if (requestCode == REQUEST_CODE_COMMENT) {
        refreshOrderFromNet();
      } else if (requestCode == REQUEST_CODE_RECEIVE) {
        // The receiver screen must return the edited order under "order". It replaces mOrder
        // wholesale, and only the receiver rows are redrawn.
        mOrder = (Orderr) data.getSerializableExtra("order");
        refreshReceiveUI();
      } else if (requestCode == REQUEST_CODE_COUPON) {
        // -1 is the default when no coupon id is returned, and updateCoupon ignores any id of zero
        // or below.
        int couponId = data.getIntExtra(ProfileCouponActivity.EXTRA_COUPON, -1);
        updateCoupon(couponId);
      }
    } else if (requestCode == REQUEST_CODE_PAYMENT) {
      mBtnPay.setClickable(true);
    }
  }

  /**
   * Skips ids of zero or below and the coupon already applied, so no request is sent for them. On
   * success the returned order is passed to Orderr.parse with mOrder and then refetched, which
   * redraws the price and coupon row.
   */
  private void updateCoupon(final int couponId) {

    if (couponId > 0 && couponId != mOrder.getCoupon_id()) {
      ServiceProvider.updateOrderCoupon(mOrder.getOrder_id(), couponId, new INetResponse() {
        @Override
        public void response(INetRequest req, JsonValue obj) {
          JsonObject respones = getResponse(obj);
          if (respones != null && respones.containsKey("order")) {
            Orderr.parse(respones.getJsonObject("order"), mOrder);
            refreshOrderFromNet();

          } else {
            onNetworkError();
          }
        }
      });
    }
  }

}
