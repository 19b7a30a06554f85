/*
 * Shows users as avatar cells: one cell per public user, followed by a single summary cell that
 * counts the private users. getItemViewType returns the position, so each position has its own
 * view type. onCreateViewHolder binds the row at creation by passing that type to setViewHolder as
 * the position, and onBindViewHolder binds it again by position. In screen-width mode, getItemCount limits the
 * cells to what fits across the display and adds no private cell. Avatars load through Picasso
 * with a transformation that scales them to the cell width, and tapping one reports the user to
 * the listener.
 */
package com.pelrilin.zeens.widget.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrilin.zeens.R;
import com.pelrilin.zeens.data.bean.User;
import com.pelrilin.zeens.helpers.FontHelper;
import com.pelrilin.zeens.widget.ui.CircularImageView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;
import java.util.List;

public class UsersRecyclerAdapter extends RecyclerView.Adapter<UsersRecyclerAdapter.ViewHolder> {

    /**
     * Public users in display order; the list index is the adapter position.
     */
    public List<User> usersPublic = new ArrayList<>();
    /**
     * Private users, shown only as a count in the trailing cell.
     */
    public List<User> usersPrive   = new ArrayList<>();
    /**
     * Rebuilt on each onCreateViewHolder and used by later avatar loads.
     */
    Transformation transformation;
    private Context mContext;
    private UserListener listener;
    private Boolean adaptItemsToScreenWidth = false;

    public UsersRecyclerAdapter(Context context, UserListener listener) {

        mContext = context;
        this.listener = listener;
    }

    public UsersRecyclerAdapter(Context context, UserListener listener, Boolean shouldAdaptItemsToScreenWidth) {

        adaptItemsToScreenWidth = shouldAdaptItemsToScreenWidth;

        mContext = context;
        this.listener = listener;
    }

    /**
     * Returns null for any position past the public users, including the private cell.
     */
    public Object getItem(int position) {

        Object result = null;
        if (position < this.usersPublic.size()) {
            result = this.usersPublic.get(position);
        }

        return result;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        // Inflated with no parent, so layout params declared on the XML root are not applied.
        View v =  layoutInflater.inflate(R.layout.item_adapter_recycler_user, null);

        transformation = new Transformation() {

            @Override public Bitmap transform(Bitmap source) {
                // Scales the image to the userCellWidth dimension while keeping its aspect ratio.
                // Example: a 400×300 source with a 100 px target → ratio 0.75 → 100×75.
                int targetWidth = mContext.getResources().getDimensionPixelSize(R.dimen.userCellWidth);

                double aspectRatio = (double) source.getHeight() / (double) source.getWidth();
                int targetHeight = (int) (targetWidth * aspectRatio);
                Bitmap result = Bitmap.createScaledBitmap(source, targetWidth, targetHeight, false);
                if (result != source) {
                    // Same bitmap is returned if sizes are the same
                    source.recycle();
                }
                return result;
            }

            // Picasso uses this key in its cache key, so every instance counts as the same
            // transformation.
            @Override public String key() {
                return "transformation" + " desiredWidth";
            }
        };


        ViewHolder viewHolder = new ViewHolder(v, mContext, this.usersPublic, this.usersPrive);
        // viewType equals the position, so this fills the holder with that row's data.
        this.setViewHolder (viewHolder, viewType);

        return viewHolder;
    }

    /**
     * Positions inside usersPublic get a user cell with a click listener. Any other position gets
     * the private summary text and no listener.
     */
    public void setViewHolder (ViewHolder holder, int position) {

        User currentUser = null;
        if (position < this.usersPublic.size()) {
            currentUser = this.usersPublic.get(position);
        }

        if (currentUser != null) {
            holder.getUserFirstName().setText (currentUser.getFirstName());
            holder.getUserLastName().setText(currentUser.getLastName());

            FontHelper.applyFont(holder.getUserFirstName(), FontHelper.ZeensTypeFont.BOLD);
            FontHelper.applyFont(holder.getUserLastName(), FontHelper.ZeensTypeFont.BOLD);

            this.setImageProfile(currentUser.getAvatarURL(), holder.getUseCoverView());

            final User user = currentUser;
            holder.getUseCoverView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(user);
                }
            });

        } else {
            // The singular text covers one private user. More than one shows the count, e.g. 3 →
            // "3 Privés".
            String privateUsersText = " Un Privé";
            if (this.usersPrive.size() > 1) {
                privateUsersText = this.usersPrive.size() + " Privés";
            }

            holder.getUserFirstName().setText(privateUsersText);
            holder.getUserLastName().setText("");
            holder.getUseCoverView().setOnClickListener(null);

            FontHelper.applyFont(holder.getUserFirstName(), FontHelper.ZeensTypeFont.BOLD);
            FontHelper.applyFont(holder.getUserLastName(), FontHelper.ZeensTypeFont.BOLD);
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        this.setViewHolder(holder, position);
    }

    /**
     * A public row returns its user's id, or -1 when that user is null.
     */
    @Override
    public long getItemId(int position) {

        long resultId = -1;
        if (position < this.usersPublic.size()) {

            User tmpUser = this.usersPublic.get(position);
            if (tmpUser != null)
                resultId = tmpUser.getId();

        } else if (position == this.usersPublic.size()) {

            User tmpUser = this.usersPrive.get(position);
            if (tmpUser != null)
                resultId = tmpUser.getId();
        }
        return resultId;
    }

    /**
     * In width mode, each call first calls the listener's shouldDisplayAllButton. Then: screen
     * width in dp divided by 76 dp per cell. Example: 1080 px at density 3 → 360 dp → 4 cells →
     * min(public count, 4).
     */
    @Override
    public int getItemCount() {

        int usersPublicNumber = this.usersPublic.size();
        if (this.adaptItemsToScreenWidth == true) {

            this.listener.shouldDisplayAllButton();

            DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
            float scaleFactor = metrics.density;
            float widthDp = metrics.widthPixels/scaleFactor;
            int usersButtonsWidthDp = 76;
            int maximumItemsForScreenSize = (int)(widthDp / usersButtonsWidthDp);
            int adaptedPublicUsersNumber = Math.min(usersPublicNumber, maximumItemsForScreenSize);
            return adaptedPublicUsersNumber;

        } else {
            // Otherwise, one extra cell when any private user exists.
            return (this.usersPrive.size() > 0 ? usersPublicNumber + 1 : usersPublicNumber) ;
        }

    }

    @Override
    public int getItemViewType(int position) {

        return position;
    }

    /**
     * Null lists become empty lists. The others are kept as passed in, not copied, so later
     * changes by the caller show through.
     */
    public void reloadWithUsers (List<User> usersToDisplay, List<User> usersPrive) {
        this.usersPublic = usersToDisplay == null ? new ArrayList<User>() : usersToDisplay;
        this.usersPrive   = usersPrive == null ? new ArrayList<User>() : usersPrive;
        notifyDataSetChanged();
    }

    /**
     * An empty url skips the load and leaves the current image. url must not be null.
     */
    private void setImageProfile(final  String url, final ImageView mImageViewCover) {

        if (!url.equals("")) {

            // The load is posted to the view's queue on the UI thread. It runs only from API 17
            // on, where isDestroyed exists, and mContext must be an Activity for the cast.
            mImageViewCover.post(new Runnable() {
                @Override
                public void run() {

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {

                        Activity activity = (Activity) mContext;
                        if (activity != null && !activity.isDestroyed()) {
                            Picasso.with(mContext)
                                    .load(url)
                                    .transform(transformation)
                                    .placeholder(R.drawable.zeens_profile_icon)
                                    .error(R.drawable.zeens_profile_icon)
                                    .into(mImageViewCover);
                        }
                    }
                }
            });
        }
    }

    public interface UserListener {

        void onItemClick(User user);

        void shouldDisplayAllButton ();
    }

    /**
     * Holds the name and avatar views. The name text is colored with the tint stored under
     * "tintColorValue" in the "config" preferences.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        private TextView userFirstName;
        private TextView userLastName;
        private CircularImageView userCoverView;
        private Context mContext;
        private int position;

        public ViewHolder(View itemView, Context context, List<User> usersToDisplay, List<User> usersPrive) {
            super(itemView);
            mContext = context;

            userFirstName = (TextView) itemView.findViewById(R.id.adapter_recycler_profil_first_name);
            userLastName = (TextView) itemView.findViewById(R.id.adapter_recycler_profil_last_name);
            userCoverView = (CircularImageView) itemView.findViewById(R.id.adapter_recycler_profil_image);
            userCoverView.setScaleType(ImageView.ScaleType.FIT_CENTER);

            int color = mContext.getSharedPreferences("config", 0).getInt("tintColorValue", mContext.getResources().getColor(R.color.ab_background_color_pelrilin));
            userFirstName.setTextColor(color);
            userLastName.setTextColor(color);
        }

        public CircularImageView getUseCoverView() {
            return userCoverView;
        }

        public TextView getUserFirstName() {
            return userFirstName;
        }

        public TextView getUserLastName() {
            return userLastName;
        }
    }
}
