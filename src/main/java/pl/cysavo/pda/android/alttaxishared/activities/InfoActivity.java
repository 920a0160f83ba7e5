/*
 * Shows one information page whose title, images and HTML text come from intent extras, and
 * returns RESULT_OK together with the params it was started with. start packs the extras and
 * launches for result, and setupContent reads them back, so the key strings in both must match.
 */
package pl.cysavo.pda.android.alttaxishared.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.Serializable;

import pl.cysavo.pda.android.easysharebusiness.R;

import pl.cysavo.pda.android.shared.activities.BaseActivity;

public class InfoActivity extends BaseActivity
{
	private Button closeButton;
	private TextView descriptionView;
	private ImageView imageView;
	private ImageView secondImageView;

	/**
	 * infoResId 0 leaves the description empty and image2ResId 0 leaves the second image
	 * untouched; params comes back unchanged in the result intent.
	 */
	public static void start(Activity activity, int requestId, String title, int imageResId, int image2ResId, int infoResId, Serializable params)
	{
		Intent intent = new Intent(activity, InfoActivity.class);
		intent.putExtra("TITLE_KEY", title);
		intent.putExtra("IMAGE_KEY", imageResId);
		intent.putExtra("IMAGE2_KEY", image2ResId);
		intent.putExtra("INFO_KEY", infoResId);
		intent.putExtra("BUNDLE_PARAMS_KEY", params);

		activity.startActivityForResult(intent, requestId);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void setupContent(Bundle savedInstanceState)
	{
		setContentView(R.layout.infoLayout);

		this.createToolbar(R.id.toolbarContainer,
				getIntent().getStringExtra("TITLE_KEY"),
				null,
				getBackgroundColor(),
				true,
				null,
				new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						onBackPressed();
					}
				});

		descriptionView = findViewById(R.id.descriptionText);
		// LinkMovementMethod makes links in the HTML description tappable.
		descriptionView.setMovementMethod(LinkMovementMethod.getInstance());
		descriptionView.setLinksClickable(true);

		// Only positive resource ids are loaded; the text is parsed as HTML, in compact mode from
		// API level N and with the one-argument call below it.
		if(getIntent().getIntExtra("INFO_KEY", 0) > 0)
		{
			String description = getString(getIntent().getIntExtra("INFO_KEY", 0));
			Spanned text = null;
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
				text = Html.fromHtml(description, Html.FROM_HTML_MODE_COMPACT);
			else
				//noinspection deprecation
				text = Html.fromHtml(description);

			descriptionView.setText(text);
		}

		imageView = findViewById(R.id.primaryImage);
		imageView.setImageResource(getIntent().getIntExtra("IMAGE_KEY", R.string.defaultImageRes));

		secondImageView = findViewById(R.id.secondaryImage);
		// The secondary image is set only for a non-zero id; otherwise it keeps what the layout
		// gives it.
		if(getIntent().getIntExtra("IMAGE2_KEY", 0) != 0)
			secondImageView.setImageResource(getIntent().getIntExtra("IMAGE2_KEY", R.string.defaultImageRes));

		closeButton = findViewById(R.id.closeButton);
		closeButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Echoes the params extra back in the result; the toolbar back arrow goes through
				// onBackPressed instead and sets no result here.
				Intent intent = new Intent();
				intent.putExtra("BUNDLE_PARAMS_KEY", getIntent().getSerializableExtra("BUNDLE_PARAMS_KEY"));
				setResult(Activity.RESULT_OK, intent);

				supportFinishAfterTransition();
			}
		});
	}
}
