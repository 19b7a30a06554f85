/*
 * Shows one onboarding page: the title and content joined into one text with the title in bold,
 * plus an image loaded from a drawable resource id. Both views stay hidden until onResume calls
 * animationViews. newInstance puts the three values into fields, and onSaveInstanceState together
 * with onCreate carries them across recreation.
 */
package com.pelrilin.zeens.app.fragments;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrilin.zeens.R;
import com.pelrilin.zeens.app.fragments.abstr.BaseFragment;

public final class WelcomeFragment extends BaseFragment
{
    /**
     * The keys are prefixed with the class name so they do not clash with other entries in the
     * same saved-state bundle.
     */
    private static final String KEY_ONBOARDING_ID = "WelcomeFragment:OnBoardingId";
    private static final String KEY_TITLE = "WelcomeFragment:Title";
    private static final String KEY_CONTENT = "WelcomeFragment:Content";
    private int mOnBoardingId;
    private TextView contentTextView;
    private ImageView contentImageView;
    private String title;
    private String content;


    /**
     * When the framework recreates the fragment it uses this constructor, and the three values
     * then come back from saved state instead of newInstance.
     */
    public WelcomeFragment()
    {
    }

    public static WelcomeFragment newInstance(String title, String content, int onBoardingId)
    {
        WelcomeFragment fragment = new WelcomeFragment();
        fragment.mOnBoardingId = onBoardingId;
        fragment.title = title;
        fragment.content = content;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The onboarding image id, title and content survive recreation through the saved state.
        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_ONBOARDING_ID)) {
            mOnBoardingId = savedInstanceState.getInt(KEY_ONBOARDING_ID);
        }
        // Content is read only inside the title check; onSaveInstanceState always writes both keys
        // together.
        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_TITLE)) {
            title = savedInstanceState.getString(KEY_TITLE);
            content = savedInstanceState.getString(KEY_CONTENT);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden)
    {
        super.onHiddenChanged(hidden);
        Log.e("onHiddenChanged", "hidden :" + hidden);
    }

    @Override
    public Boolean isActionBarVisible()
    {
        return false;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);
        Log.e("setUserVisibleHint", "isVisibleToUser : " + isVisibleToUser);

    }

    @Override
    public void onResume()
    {
        super.onResume();
        animationViews();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the welcome page layout (text and image).
        View rootView = inflater
                .inflate(R.layout.fragment_welcome, container, false);

        contentTextView = (TextView) rootView.findViewById(R.id.fragment_welcome_content);
        // Both views start hidden and are shown only from animationViews during onResume.
        contentTextView.setVisibility(View.GONE);

        contentImageView = (ImageView) rootView.findViewById(R.id.fragment_welcome_image_content);
        contentImageView.setVisibility(View.GONE);

        // Example: the title "Hi " and the content "there" give "Hi there", with bold over
        // positions 0 to 3.
        String text = title + content;
        Spannable sbt = new SpannableString(text);
        // The bold span covers exactly the title, which starts at 0 because the text begins with
        // it.
        sbt.setSpan(new StyleSpan(Typeface.BOLD), text.indexOf(title), text.indexOf(title) + title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        contentTextView.setText(sbt);

        // mOnBoardingId must be a valid drawable resource id; getDrawable throws
        // Resources.NotFoundException for an unknown id.
        Drawable vecteurDrawable = getContext().getResources().getDrawable(mOnBoardingId);
        contentImageView.setImageDrawable(vecteurDrawable);

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_ONBOARDING_ID, mOnBoardingId);
        outState.putString(KEY_TITLE, title);
        outState.putString(KEY_CONTENT, content);
    }

    public void animationViews()
    {
        // Does nothing until onCreateView has assigned the views. The image view is set in that
        // same call, so checking the text view covers both.
        if (contentTextView != null) {
            contentTextView.setVisibility(View.VISIBLE);
            contentImageView.setVisibility(View.VISIBLE);
        }
    }
}
