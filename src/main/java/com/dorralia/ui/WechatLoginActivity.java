/*
 * Lets the user bind a WeChat account. A button click registers with the WeChat SDK, sends an
 * authorization request and shows a touch-blocking mask while the user waits. Results arrive as
 * events from EventCenter, which the activity joins in onCreate and leaves in onDestroy. A
 * received auth code is passed to ApiClient for binding. Success closes the screen, while failure
 * or cancellation hides the mask again, and failure also shows the message carried by the event.
 */
package com.dorralia.ui;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.dorralia.R;
import com.dorralia.event.EventCenter;
import com.dorralia.event.EventType;
import com.dorralia.event.NotifyReceiver;
import com.dorralia.util.ApiClient;
import com.dorralia.util.DensityUtil;
import com.dorralia.util.ToastUtil;

import java.util.List;

/**
 * 微信绑定界面
 */
public class WechatLoginActivity extends BaseActivity implements NotifyReceiver{

  private LinearLayout maskLayout;

  /**
   * Looks the mask up lazily, so this works even if called before setupViews has stored it.
   */
  private void setMaskVisible(boolean val){
    if(maskLayout == null)
      maskLayout = (LinearLayout) findViewById(R.id.wechat_login_mask);
    maskLayout.setVisibility(val ? View.VISIBLE : View.GONE);
  }

  private void setupViews() {
    maskLayout = (LinearLayout) findViewById(R.id.wechat_login_mask);
    // 遮罩层拦截所有触摸事件
    maskLayout.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        // Returning true consumes every touch, so views beneath a visible mask cannot be tapped.
        return true;
      }
    });
    Button button = (Button) findViewById(R.id.wechat_login_btn);
    button.setOnClickListener(new Button.OnClickListener() {
      @Override
      public void onClick(View v) {
        //微信绑定登陆
        IWXAPI api = WXAPIFactory.createWXAPI(WechatLoginActivity.this, "YOUR_WECHAT_APP_ID", true);
        boolean result = api.registerApp("YOUR_WECHAT_APP_ID");

        // If registration fails, no request is sent and the mask stays hidden.
        if(result){
          final SendAuth.Req req = new SendAuth.Req();
          req.scope = "snsapi_userinfo";
          req.state = "wechat_sdk_demo_test";
          api.sendReq(req);
          setMaskVisible(true);
        }
      }
    });

    int w = DensityUtil.getPixelValue(25);
    int h = DensityUtil.getPixelValue(20);
    Drawable[] drawables = button.getCompoundDrawables();
    // Resizes only the left drawable, to 25 by 20 as converted by DensityUtil, so the layout must
    // give the button a left drawable.
    drawables[0].setBounds(0, 0, w, h);
    button.setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_wechat_login);

    EventCenter.instance().addReceiver(this);
    setupViews();

  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    EventCenter.instance().removeReceiver(this);
  }

  @Override
  public void onNotify(EventType e, List<Object> args) {
    switch (e) {
      case WECHAT_LOGIN_SUCCESS:
        ToastUtil.showMessage(R.string.myinfo_wechat_bind_successful);
        WechatLoginActivity.this.finish();
        break;
      case WECHAT_LOGIN_FAILED:
        setMaskVisible(false);
        // Failure events carry their message text as the first argument.
        ToastUtil.showMessage((String) args.get(0));
        break;
      case WECHAT_LOGIN_CANCELLED:
        setMaskVisible(false);
        break;
      case GET_WECHAT_LOGIN_CODE:
        // The mask stays visible while the code is handed to ApiClient for binding.
        String code = (String) args.get(0);
        ApiClient.getInstance().bindWechat(code);
        break;
      default:
        break;
    }
  }
}
