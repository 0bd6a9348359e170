/*
 * Shows one saved login as a list row, with the car park text, a logo loaded asynchronously by
 * Glide, and a delete icon. Taps on the icon or the row reach the ILogin listener only once both a
 * listener and an item are set. setLoginItem stores the item and refreshes the display.
 */
package de.evdatra.pcountmobile.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import de.evdatra.pcountmobile.R;
import de.evdatra.pcountmobile.model.Login;
import de.evdatra.pcountmobile.rest.WebService;

public class LoginItemView extends RelativeLayout {

	
	private Login mLoginitem;
    public static final String SIZE_LOGO = "small_";

	private ILogin mILogin;
	
	private TextView mTextTv;

    private ImageView mLogoIv;

	private ImageView mDeleteIv;

    public LoginItemView(Context context) {
		super(context);
		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with attachToRoot set to true adds the layout to this view, so the
		// findViewById calls below can find its children.
		mInflater.inflate(R.layout.login_item_view, this, true);
		mTextTv = (TextView) findViewById(R.id.login_item_view_text);
        mLogoIv = (ImageView) findViewById(R.id.login_item_view_logo);
		mDeleteIv = (ImageView) findViewById(R.id.delete_iv);
		mDeleteIv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mILogin != null && mLoginitem != null){
					mILogin.delete(mLoginitem);
				}

			}
		});
		this.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mILogin != null && mLoginitem != null){
					mILogin.login(mLoginitem.getmCarpark(), mLoginitem.getmUsername(), mLoginitem.getmPassword());
				}

			}
		});
    }

	public void setLoginItem(Login loginitem) {
		mLoginitem = loginitem;
		refreshData();
    }

	private void refreshData() {
		if (mLoginitem != null){
			mTextTv.setText(mLoginitem.getmCarpark());

            // Builds the logo path from the car park value and the fixed small prefix: car park
            // "abc" with logo "logo.png" gives /uploads/carpark/logo/abc/small_logo.png under the
            // base address.
            String urlAssets = WebService.BASE_URL;
            urlAssets += WebService.CARPARK_ASSETS_SUB;
            urlAssets += mLoginitem.getmCarpark() + "/";
            urlAssets += SIZE_LOGO;
            urlAssets += mLoginitem.getmCarparkLogo();

            Glide.with(getContext())
                    .load(urlAssets)
                    .into(mLogoIv);

        }
	}

	public void setEventLoginListener(ILogin iLogin) {
		mILogin = iLogin;
	}
}
