/*
 * Renders a feed of posts in a RecyclerView as video, photo or text cards, with a banner ad row at
 * every fourth row after the first. getItemViewType and onBindViewHolder share one mapping from
 * adapter row to post index, and onBindViewHolder casts to the holder that onCreateViewHolder
 * built for the same type number. Like and follow taps change the Posts objects in the shared list
 * and the card's views at once, then call private helpers that send an asynchronous JSON POST.
 * Taps on a card, its author or a commenter's name start activities with the post or a User as
 * Gson JSON, and comment taps also mark the post's index in DataHolder.
 */
package com.ixrizo.yoyostatusvideos.adapters;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.OkHttpResponseAndJSONObjectRequestListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.ixrizo.yoyostatusvideos.R;
import com.ixrizo.yoyostatusvideos.activities.EntryCommentsActivity;
import com.ixrizo.yoyostatusvideos.activities.MainActivity;
import com.ixrizo.yoyostatusvideos.activities.MyProfileActivity;
import com.ixrizo.yoyostatusvideos.activities.SingleEntryActivity;
import com.ixrizo.yoyostatusvideos.activities.SingleEntryVideo;
import com.ixrizo.yoyostatusvideos.activities.UserProfileActivity;
import com.ixrizo.yoyostatusvideos.activities.ViewAllLikesActivity;
import com.ixrizo.yoyostatusvideos.helper.DataHolder;
import com.ixrizo.yoyostatusvideos.helper.Helper;
import com.ixrizo.yoyostatusvideos.interfaces.OnEntryShareButtonClickedListener;
import com.ixrizo.yoyostatusvideos.models.AppRequest;
import com.ixrizo.yoyostatusvideos.models.Comment;
import com.ixrizo.yoyostatusvideos.models.Posts;
import com.ixrizo.yoyostatusvideos.models.ServiceRequest;
import com.ixrizo.yoyostatusvideos.models.User;

import io.github.inflationx.calligraphy3.CalligraphyTypefaceSpan;
import io.github.inflationx.calligraphy3.TypefaceUtils;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends the raw RecyclerView.Adapter, so every holder arrives as a plain RecyclerView.ViewHolder
 * and onBindViewHolder casts it by view type. Each cast holds only because onCreateViewHolder maps
 * the same type number to the matching holder class. If one mapping changes without the other, the
 * bind throws ClassCastException.
 */
public class UserHomeAdapter extends RecyclerView.Adapter {

    /**
     * Feed selectors passed in as which. Only ALL and FOLLOWING are ever tested, and only by the
     * comment and view-all handlers, which write DataHolder. With DEFAULT or any other value,
     * those handlers leave both DataHolder positions as they were and just open the comments
     * screen.
     */
    public static final int ALL = 878;
    public static final int FOLLOWING = 8748;
    public static final int DEFAULT = 0;
    /**
     * The caller's list itself, kept by reference rather than copied. The adapter reads posts from
     * it by index at bind time and again at tap time. It changes the Posts objects inside it on
     * like and follow taps, so the caller sees those changes too.
     */
    List<Posts> eventEntries;
    /**
     * Starts out null and is set only through setOnEntryShareClickedListener.
     */
    OnEntryShareButtonClickedListener mListener;
    /**
     * Context for Glide loads, resources, font assets and starting activities, and for the Helper
     * calls that read the signed-in user and check connectivity. The network callbacks also use it
     * to show the internet-error message.
     */
    Context ctx;
    /**
     * Which feed this adapter shows, normally ALL, FOLLOWING or DEFAULT. It decides only which
     * DataHolder position a comment or view-all tap writes.
     */
    int which;
    /**
     * View type number for ad rows. It has to differ from the post types 1, 2 and 3, because
     * onCreateViewHolder and onBindViewHolder branch on the number alone.
     */
    private static final int AD = 4;
    /**
     * Spacing of ad rows: rows 4, 8, 12 and so on are ads. getItemViewType, onBindViewHolder and
     * getItemCount all derive the row-to-post mapping from this one value, so changing it keeps
     * them in step. For example, a value of 5 puts ads at rows 5 and 10, with four posts between
     * them.
     */
    private static final int LIST_AD_DELTA = 4;

    /**
     * Stores its three arguments as given. ctx then serves every later resource, Glide and
     * activity call, and which is read only inside the comment handlers.
     */
    public UserHomeAdapter(List<Posts> addedList, Context mContext, int which) {
        this.eventEntries = addedList;
        this.ctx = mContext;
        this.which = which;
    }

    /**
     * Chooses one of four row kinds. An ad row is an extra row between posts: the post of a row
     * is the one at the row's index less the ad rows above it. So with 10 posts, rows 4 and 8 are
     * ads, and row 5 shows the post at index 4.
     */
    @Override
    public int getItemViewType(int position) {
        // every LIST_AD_DELTA-th row (except the first) shows an ad
        if (position > 0 && position % LIST_AD_DELTA == 0) {
            // Returns before the list is touched, so an ad row never reads eventEntries and needs
            // no post of its own.
            return AD;
        }
        // Turns the row into a post index. Each full group of LIST_AD_DELTA rows above this one
        // holds exactly one ad. Row 9 gives 9 - 9 / 4 = 7, and row 3 gives 3 - 0 = 3.
        // onBindViewHolder repeats the same step, so the two must stay identical.
        position -= position / LIST_AD_DELTA;

        // The type tests use case-sensitive equals. "Video" or "PHOTO" match none of them and fall
        // through to the default below.
        if (eventEntries.get(position).getPostType().equals("video")) {
            return 1;
        } else if (eventEntries.get(position).getPostType().equals("photo")) {
            return 2;
        } else if (eventEntries.get(position).getPostType().equals("text")) {
            return 3;
        }
        // Any other post type string gets type 1 and so is shown as a video card.
        return 1;
    }

    /**
     * Inflates the layout that matches the type with attachToRoot false. The row gets its layout
     * params from the RecyclerView, and RecyclerView adds the view to the list itself.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (viewType == 1) {
            View v1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recycler_user_home, parent, false);
            // Video cards use item_recycler_user_home. In this layout the thumbnail has the id
            // img_entry_image, which ViewHolder_video binds as mainImage.
            return new ViewHolder_video(v1);
        } else if (viewType == 2) {
            View v1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recycler_user_home_image, parent, false);
            // Photo cards use their own layout. Here the main picture has the id entry_image
            // instead of img_entry_image.
            return new ViewHolder_image(v1);
        } else if (viewType == 3) {
            View v1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recycler_user_home_text, parent, false);
            // Text cards have no main image. ViewHolder_text binds entry_text and the
            // text_backgrond layout in its place.
            return new ViewHolder_text(v1);
        } else if (viewType == AD) {
            View v1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recycler_adview, parent, false);
            // Ad rows hold only a banner AdView, which AdViewHolder looks up by id.
            return new AdViewHolder(v1);

        }

        // getItemViewType only returns 1 to 4, and all four are handled above. Any other number
        // gets the video layout and holder, the same as type 1.
        View v1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recycler_user_home, parent, false);
        return new ViewHolder_video(v1);
    }

    /**
     * Keeps the given listener in mListener and replaces any earlier one.
     */
    public void setOnEntryShareClickedListener(OnEntryShareButtonClickedListener listener) {
        this.mListener = listener;
    }

    /**
     * Fills one row. The row is first turned into a post index, and then getItemViewType picks one
     * of four branches. Each post branch sets images, follow and like state, click handlers and up
     * to two comment lines, and the ad branch requests an ad. A View keeps only one
     * OnClickListener, so each listener set here replaces the one from an earlier bind, and a
     * recycled holder acts only on its current post.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int row) {
        // The post this row shows (unused on ad rows).
        final int position = row - row / LIST_AD_DELTA;
        // Stays "0" for a signed-out user. It is compared with post and commenter ids to hide the
        // follow button on the viewer's own posts, and to choose MyProfileActivity over
        // UserProfileActivity.
        String userid = "0";
        // Helper.getUser is called twice here: once to check for null and once to read the id.
        if (Helper.getUser(ctx) != null) {
            userid = Helper.getUser(ctx).getUserId();
        }

        // getItemViewType is worked out again for this row. The cast below is valid because
        // RecyclerView passes a holder that was created for this same type.
        if (getItemViewType(row) == 1) {
            final Posts eventEntry = eventEntries.get(position);
            final ViewHolder_video holder_video = (ViewHolder_video) holder;
            // The thumbnail URL is the uploads base plus getThumbFile. fitCenter scales the whole
            // frame into the view. DiskCacheStrategy.ALL keeps both the downloaded and the
            // transformed image on disk, so a rebind after scrolling can be served from the cache.
            Glide.with(ctx)
                    .load("https://www.statusapp.example/yoyostatus/uploads/" + eventEntry.getThumbFile())
                    .apply(new RequestOptions()
                            .fitCenter()
                            .diskCacheStrategy(DiskCacheStrategy.ALL))
                    .into(holder_video.mainImage);

            // Loads the author's picture, cropped to fill and decoded at 160 by 160 pixels. The
            // grey circle shows while it loads, which also hides the previous author's picture in
            // a recycled holder.
            Glide.with(ctx)
                    .load("https://www.statusapp.example/yoyostatus/uploads/" + eventEntry.getProfilePic())
                    .apply(new RequestOptions()
                            .centerCrop()
                            .override(160, 160)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .placeholder(R.drawable.bg_circle_grey))
                    .into(holder_video.profileImageView);

            Log.d("Image_url", "https://www.statusapp.example/yoyostatus/uploads/" + eventEntry.getThumbFile());

            // Hides the follow button on the viewer's own post. When signed out, userid is "0", so
            // the button shows on every post whose owner id is not "0".
            if (userid.equals(eventEntry.getUserId())) {
                holder_video.but_follow.setVisibility(View.GONE);
            } else {
                holder_video.but_follow.setVisibility(View.VISIBLE);
            }

            // Styles the button from the follow flag. "1" gives the check icon, the dark
            // background and the Following label. Any other non-null value gives the plus icon,
            // the gradient background and the Follow label. A null flag skips both, so the button
            // keeps whatever the layout or a recycled row left on it.
            if (eventEntry.getIsFollowing() != null) {
                if (eventEntry.getIsFollowing().equals("1")) {
                    holder_video.but_follow.setCompoundDrawablesRelativeWithIntrinsicBounds(ctx.getResources().getDrawable(R.drawable.ic_check_black_24dp), null, null, null);
                    holder_video.but_follow.setBackgroundResource(R.drawable.dark_button_bg_rounded);
                    holder_video.but_follow.setText(R.string.following);
                } else {
                    holder_video.but_follow.setCompoundDrawablesRelativeWithIntrinsicBounds(ctx.getResources().getDrawable(R.drawable.ic_add), null, null, null);
                    holder_video.but_follow.setBackgroundResource(R.drawable.gradient_button_bg_rounded);
                    holder_video.but_follow.setText(R.string.follow);
                }
            }

            // Opens ViewAllLikesActivity with no extras attached. Of the three card types, only
            // the video card sets this handler.
            holder_video.view_all_likes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ctx.startActivity(new Intent(ctx, ViewAllLikesActivity.class));
                }
            });

            // Toggles following for the post's author. The current state is read from eventEntry,
            // the Posts object captured at this bind, and the new state is written back to it.
            holder_video.but_follow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // When signed out, the tap only opens MainActivity. No request is sent and the
                    // button stays as it is.
                    if (Helper.getUser(ctx) == null) {
                        Intent i = new Intent(ctx, MainActivity.class);
                        ctx.startActivity(i);
                    } else {
                        // If the follow flag is null, the tap does nothing at all, just as the
                        // styling above does nothing.
                        if (eventEntry.getIsFollowing() != null) {
                            if (eventEntry.getIsFollowing().equals("1")) {
                                try {
                                    // The request is sent first and runs asynchronously, so the
                                    // button and flag below flip at once without waiting for the
                                    // server. They sit after this call in the same try, so a
                                    // JSONException while building the request body leaves both
                                    // unchanged.
                                    unFollowUser(eventEntry.getUserId());
                                    holder_video.but_follow.setCompoundDrawablesRelativeWithIntrinsicBounds(ctx.getResources().getDrawable(R.drawable.ic_add), null, null, null);
                                    holder_video.but_follow.setBackgroundResource(R.drawable.gradient_button_bg_rounded);
                                    holder_video.but_follow.setText(R.string.follow);
                                    // Writing the flag into the shared Posts object lets the next
                                    // bind of this row, and the next tap, see the new state.
                                    eventEntry.setIsFollowing("0");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                try {
                                    // Mirrors the unfollow path: the request goes first, then the
                                    // Following look and flag "1". Without a connection,
                                    // followUser shows the internet error and returns normally, so
                                    // the button still switches.
                                    followUser(eventEntry.getUserId());
                                    holder_video.but_follow.setCompoundDrawablesRelativeWithIntrinsicBounds(ctx.getResources().getDrawable(R.drawable.ic_check_black_24dp), null, null, null);
                                    holder_video.but_follow.setBackgroundResource(R.drawable.dark_button_bg_rounded);
                                    holder_video.but_follow.setText(R.string.following);
                                    eventEntry.setIsFollowing("1");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }

                }
            });

            // Parsed once per bind. It chooses how many comment lines appear and supplies the
            // number in the view-all label. A count that is not a decimal integer throws
            // NumberFormatException here, before any comment views are set.
            final int comment_count = Integer.parseInt(eventEntry.getCommentcount());

            // Tapping the thumbnail opens SingleEntryVideo. The post goes as Gson JSON under
            // ENTRY, with action "view".
            holder_video.mainImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Reads the list at tap time instead of using eventEntry, so it serializes
                    // whatever post sits at this index at that moment.
                    String s = new Gson().toJson(eventEntries.get(position));

                    Intent i = new Intent(ctx, SingleEntryVideo.class);
                    i.putExtra("ENTRY", s);
                    i.putExtra("action", "view");
                    ctx.startActivity(i);
                }
            });

            // Opens the comments screen. The post's index in the list is written into DataHolder
            // for the feed that `which` names, and the other feed's position is set to -1. This way
            // exactly one feed is marked for the comments screen to match against.
            holder_video.commentButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Read at tap time, so the comments screen gets the post with any like or
                    // follow change made since the bind.
                    Posts e = eventEntries.get(position);

                    String s = new Gson().toJson(e);

                    Intent i = new Intent(ctx, EntryCommentsActivity.class);
                    i.putExtra("ENTRY", s);
                    if (which == ALL) {
                        DataHolder.ALL_ENTRIES_SELECTED_POS = position;
                        DataHolder.FOLLOWING_ENTRIES_SELECTED_POS = -1;
                    } else if (which == FOLLOWING) {
                        DataHolder.ALL_ENTRIES_SELECTED_POS = -1;
                        DataHolder.FOLLOWING_ENTRIES_SELECTED_POS = position;
                    }

                    ctx.startActivity(i);
                }
            });


            // Opens the same comments screen as the comment button and writes the same DataHolder
            // marks. With DEFAULT, or any value other than ALL and FOLLOWING, neither position is
            // written, and both keep the values from an earlier tap.
            holder_video.viewAllButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Posts e = eventEntries.get(position);

                    String s = new Gson().toJson(e);

                    Intent i = new Intent(ctx, EntryCommentsActivity.class);
                    i.putExtra("ENTRY", s);
                    if (which == ALL) {
                        DataHolder.ALL_ENTRIES_SELECTED_POS = position;
                        DataHolder.FOLLOWING_ENTRIES_SELECTED_POS = -1;
                    } else if (which == FOLLOWING) {
                        DataHolder.ALL_ENTRIES_SELECTED_POS = -1;
                        DataHolder.FOLLOWING_ENTRIES_SELECTED_POS = position;
                    }

                    ctx.startActivity(i);
                }
            });

            // A separate final copy is needed because userid is reassigned above, and an anonymous
            // class may only capture effectively final locals. The author button and every
            // commenter span below compare against this copy.
            final String finalUserid = userid;
            holder_video.profileButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Builds a minimal User from the post's author fields (first and last name, id
                    // and picture) and sends it to the profile screen as Gson JSON under USER.
                    Posts obj = eventEntries.get(position);

                    User u = new User();
                    u.setFirstname(obj.getFirstname());
                    u.setLastname(obj.getLastname());
                    u.setUserId(obj.getUserId());
                    u.setProfilePic(obj.getProfilePic());
                    // The cover photo is set to an empty string. Only the name, id and picture are
                    // taken from the post.
                    u.setCoverPhoto("");

                    Intent intent;
                    // If the author's id equals the viewer's, MyProfileActivity opens; otherwise
                    // UserProfileActivity does. A signed-out viewer therefore reaches
                    // UserProfileActivity for any author whose id is not "0".
                    if (u.getUserId().equals(finalUserid)) {
                        intent = new Intent(ctx, MyProfileActivity.class);
                    } else {
                        intent = new Intent(ctx, UserProfileActivity.class);
                    }

                    // A fresh Gson serializes the User. The receiving activity reads it back from
                    // the USER extra.
                    Gson gson = new Gson();
                    String s = gson.toJson(u);

                    intent.putExtra("USER", s);
                    ctx.startActivity(intent);
                }
            });

            // Like toggle. The like state is read by index from the shared Posts object at tap
            // time, so repeated taps alternate correctly even without a rebind.
            holder_video.likeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Signed-out users are sent to MainActivity, and neither the count nor the
                    // icon changes.
                    if (Helper.getUser(ctx) == null) {
                        Intent i = new Intent(ctx, MainActivity.class);
                        ctx.startActivity(i);
                    } else {
                        // Only a stored "0" counts as not yet liked. Any other value takes the
                        // unlike path below.
                        if (eventEntries.get(position).getIsLiked().equalsIgnoreCase("0")) {
                            eventEntries.get(position).setIsLiked("1");
                            // The pre-increment stores the new count. With a stored "12", likes
                            // stays 12, newLikes becomes 13 and the post now holds "13". A count
                            // that will not parse throws NumberFormatException after isLiked has
                            // already become "1".
                            int likes = Integer.parseInt(eventEntries.get(position).getLikecount());
                            int newLikes = likes;
                            eventEntries.get(position).setLikecount("" + ++newLikes);
                            // Counts the label up from the old value to the new one, 12 to 13 in
                            // the example, over 100 ms. Each frame writes the animated value into
                            // this holder's likes_count.
                            ValueAnimator valueAnimator = new ValueAnimator();
                            valueAnimator.setObjectValues(likes, newLikes);
                            valueAnimator.setDuration(100);
                            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                @Override
                                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                                    holder_video.likes_count.setText("" + valueAnimator.getAnimatedValue());
                                }
                            });
                            valueAnimator.start();

                            // Plays like_out on the heart, swaps in the filled ic_likes icon, then
                            // starts like_in on the same view.
                            Animation animOut = AnimationUtils.loadAnimation(ctx, R.anim.like_out);
                            holder_video.likeImageView.startAnimation(animOut);
                            holder_video.likeImageView.setImageResource(R.drawable.ic_likes);
                            Animation animIn = AnimationUtils.loadAnimation(ctx, R.anim.like_in);
                            holder_video.likeImageView.startAnimation(animIn);

                            // The server call comes last and also passes the post owner's id. A
                            // JSONException here is only printed, and the icon, count and flag
                            // already changed stay changed.
                            try {
                                likeEntry(eventEntries.get(position).getPostId(), eventEntries.get(position).getUserId());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // Unlike path. The flag becomes "0" and the count drops by one, so a
                            // stored "13" becomes "12", all before unLikeEntry is called. The
                            // animation and icon swap come after that call in the same try, so
                            // they run only if it returns without a JSONException.
                            try {
                                eventEntries.get(position).setIsLiked("0");
                                int likes = Integer.parseInt(eventEntries.get(position).getLikecount());
                                int newLikes = likes;
                                eventEntries.get(position).setLikecount("" + --newLikes);
                                unLikeEntry(eventEntries.get(position).getPostId());

                                // The same 100 ms count animation as the like path, this time
                                // running down from likes to newLikes.
                                ValueAnimator valueAnimator = new ValueAnimator();
                                valueAnimator.setObjectValues(likes, newLikes);
                                valueAnimator.setDuration(100);
                                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                    @Override
                                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                                        holder_video.likes_count.setText("" + valueAnimator.getAnimatedValue());
                                    }
                                });
                                valueAnimator.start();
                                // Shows the outline ic_like icon. Unlike the like path, no
                                // like_out or like_in animation plays.
                                holder_video.likeImageView.setImageResource(R.drawable.ic_like);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                }
            });

            // Sets the state shown for this bind: the count text and the author's full name,
            // joined by one space.
            holder_video.likes_count.setText(eventEntry.getLikecount());
            holder_video.nameTextView.setText(eventEntry.getFirstname() + " " + eventEntry.getLastname());

            // The filled heart appears only for a stored "1". Every other value shows the outline
            // icon.
            if (eventEntry.getIsLiked().equalsIgnoreCase("1")) {
                holder_video.likeImageView.setImageResource(R.drawable.ic_likes);
            } else {
                holder_video.likeImageView.setImageResource(R.drawable.ic_like);
            }

            // Comment preview. The branches go by getCommentcount, not the list size. A count of 1
            // needs at least one entry in getComments, and counts above two need two, or get
            // throws IndexOutOfBoundsException.
            if (comment_count == 1) {

                final Comment comment1 = eventEntry.getComments().get(0);

                // The commenter's full name starts the line and is the only part made bold and
                // clickable.
                String name1 = comment1.getFirstname() + " " + comment1.getLastname();
                // Tapping the name opens that commenter's profile. The User is built the same way
                // as for the author button, and the viewer's own comments open MyProfileActivity.
                ClickableSpan span1 = new ClickableSpan() {
                    @Override
                    public void onClick(View view) {
                        Log.d("Help", "Please");
                        User u = new User();
                        u.setFirstname(comment1.getFirstname());
                        u.setLastname(comment1.getLastname());
                        u.setUserId(comment1.getUserId());
                        u.setProfilePic(comment1.getProfilePic());
                        u.setCoverPhoto("");

                        Intent intent;
                        // The commenter's id is compared with the captured viewer id, exactly as
                        // in the author button handler.
                        if (u.getUserId().equals(finalUserid)) {
                            intent = new Intent(ctx, MyProfileActivity.class);
                        } else {
                            intent = new Intent(ctx, UserProfileActivity.class);
                        }

                        Gson gson = new Gson();
                        String s = gson.toJson(u);

                        intent.putExtra("USER", s);
                        ctx.startActivity(intent);
                    }

                    // Makes the name look like plain bold text. The default link style is applied
                    // first, then the underline is removed and the colour reset to textColor.
                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setUnderlineText(false);
                        ds.setColor(ctx.getResources().getColor(R.color.textColor));
                    }
                };
                // The line reads: name, one space, comment text. For a 7-character name both spans
                // cover indices 0 to 7, so the bold face and the click stop at the space before
                // the comment.
                SpannableStringBuilder ssb1 = new SpannableStringBuilder();
                // Calligraphy's typeface span draws the covered range in the bold font file loaded
                // from the app's assets.
                CalligraphyTypefaceSpan boldSpan = new CalligraphyTypefaceSpan(TypefaceUtils.load(ctx.getAssets(),
                        "fonts/Lato-Bold.ttf"));
                ssb1.append(name1).append(" " + comment1.getCommentText());
                // SPAN_EXCLUSIVE_INCLUSIVE matters only for text inserted at the span's edges. The
                // builder is not edited after this, so the covered range stays 0 to the name's
                // length.
                ssb1.setSpan(boldSpan, 0, name1.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                ssb1.setSpan(span1, 0, name1.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

                // BufferType.SPANNABLE keeps the spans on the text that the TextView stores.
                holder_video.comment1TextView.setText(ssb1, TextView.BufferType.SPANNABLE);
                // LinkMovementMethod sends taps on the TextView to its ClickableSpan. Without it,
                // tapping the name would do nothing.
                holder_video.comment1TextView.setMovementMethod(LinkMovementMethod.getInstance());
                holder_video.comment1TextView.setVisibility(View.VISIBLE);

                // One comment: the divider is shown. The second line and the view-all row are
                // hidden explicitly, because a recycled holder may have shown them for an earlier
                // post.
                holder_video.divider.setVisibility(View.VISIBLE);
                holder_video.comment2TextView.setVisibility(View.GONE);
                holder_video.viewAllButton.setVisibility(View.GONE);
            } else if (comment_count == 2) {

                // Two comments: both lines are built the same way, and each name opens its own
                // commenter's profile.
                final Comment comment1 = eventEntry.getComments().get(0);
                final Comment comment2 = eventEntry.getComments().get(1);

                String name1 = comment1.getFirstname() + " " + comment1.getLastname();
                ClickableSpan span1 = new ClickableSpan() {
                    @Override
                    public void onClick(View view) {
                        Log.d("Help", "Please");
                        User u = new User();
                        u.setFirstname(comment1.getFirstname());
                        u.setLastname(comment1.getLastname());
                        u.setUserId(comment1.getUserId());
                        u.setProfilePic(comment1.getProfilePic());
                        u.setCoverPhoto("");

                        Intent intent;
                        if (u.getUserId().equals(finalUserid)) {
                            intent = new Intent(ctx, MyProfileActivity.class);
                        } else {
                            intent = new Intent(ctx, UserProfileActivity.class);
                        }

                        Gson gson = new Gson();
                        String s = gson.toJson(u);

                        intent.putExtra("USER", s);
                        ctx.startActivity(intent);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setUnderlineText(false);
                        ds.setColor(ctx.getResources().getColor(R.color.textColor));
                    }
                };
                SpannableStringBuilder ssb1 = new SpannableStringBuilder();
                CalligraphyTypefaceSpan boldSpan = new CalligraphyTypefaceSpan(TypefaceUtils.load(ctx.getAssets(),
                        "fonts/Lato-Bold.ttf"));
                ssb1.append(name1).append(" " + comment1.getCommentText());
                ssb1.setSpan(boldSpan, 0, name1.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                ssb1.setSpan(span1, 0, name1.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                holder_video.comment1TextView.setText(ssb1, TextView.BufferType.SPANNABLE);
                holder_video.comment1TextView.setMovementMethod(LinkMovementMethod.getInstance());

                // The second line gets its own ClickableSpan, bound to comment2, so the two names
                // open different profiles.
                String name2 = comment2.getFirstname() + " " + comment2.getLastname();
                ClickableSpan span2 = new ClickableSpan() {
                    @Override
                    public void onClick(View view) {
                        Log.d("Help", "Please");
                        User u = new User();
                        u.setFirstname(comment2.getFirstname());
                        u.setLastname(comment2.getLastname());
                        u.setUserId(comment2.getUserId());
                        u.setProfilePic(comment2.getProfilePic());
                        u.setCoverPhoto("");

                        Intent intent;
                        if (u.getUserId().equals(finalUserid)) {
                            intent = new Intent(ctx, MyProfileActivity.class);
                        } else {
                            intent = new Intent(ctx, UserProfileActivity.class);
                        }

                        Gson gson = new Gson();
                        String s = gson.toJson(u);

                        intent.putExtra("USER", s);
                        ctx.startActivity(intent);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setUnderlineText(false);
                        ds.setColor(ctx.getResources().getColor(R.color.textColor));
                    }
                };
                // A separate builder and bold span are made for the second line rather than
                // reusing the first line's objects.
                SpannableStringBuilder ssb2 = new SpannableStringBuilder();
                CalligraphyTypefaceSpan boldSpan2 = new CalligraphyTypefaceSpan(TypefaceUtils.load(ctx.getAssets(),
                        "fonts/Lato-Bold.ttf"));
                ssb2.append(name2).append(" " + comment2.getCommentText());
                ssb2.setSpan(boldSpan2, 0, name2.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                ssb2.setSpan(span2, 0, name2.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                holder_video.comment2TextView.setText(ssb2, TextView.BufferType.SPANNABLE);
                holder_video.comment2TextView.setMovementMethod(LinkMovementMethod.getInstance());

                // Both comments already fit on the card, so the view-all row is hidden.
                holder_video.viewAllButton.setVisibility(View.GONE);
                holder_video.comment1TextView.setVisibility(View.VISIBLE);
                holder_video.comment2TextView.setVisibility(View.VISIBLE);

                holder_video.divider.setVisibility(View.VISIBLE);
            } else if (comment_count == 0) {
                // No comments: both lines, the view-all row and the divider are all hidden.
                holder_video.comment1TextView.setVisibility(View.GONE);
                holder_video.comment2TextView.setVisibility(View.GONE);
                holder_video.viewAllButton.setVisibility(View.GONE);

                holder_video.divider.setVisibility(View.GONE);
            } else {
                // More than two comments, or any count outside 0 to 2 such as a negative one. The
                // first two comments from the list are shown, plus a view-all row with the full
                // count.
                final Comment comment1 = eventEntry.getComments().get(0);
                final Comment comment2 = eventEntry.getComments().get(1);
                String name1 = comment1.getFirstname() + " " + comment1.getLastname();
                ClickableSpan span1 = new ClickableSpan() {
                    @Override
                    public void onClick(View view) {
                        Log.d("Help", "Please");
                        User u = new User();
                        u.setFirstname(comment1.getFirstname());
                        u.setLastname(comment1.getLastname());
                        u.setUserId(comment1.getUserId());
                        u.setProfilePic(comment1.getProfilePic());
                        u.setCoverPhoto("");

                        Intent intent;
                        if (u.getUserId().equals(finalUserid)) {
                            intent = new Intent(ctx, MyProfileActivity.class);
                        } else {
                            intent = new Intent(ctx, UserProfileActivity.class);
                        }

                        Gson gson = new Gson();
                        String s = gson.toJson(u);

                        intent.putExtra("USER", s);
                        ctx.startActivity(intent);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setUnderlineText(false);
                        ds.setColor(ctx.getResources().getColor(R.color.textColor));
                    }
                };
                SpannableStringBuilder ssb1 = new SpannableStringBuilder();
                CalligraphyTypefaceSpan boldSpan = new CalligraphyTypefaceSpan(TypefaceUtils.load(ctx.getAssets(),
                        "fonts/Lato-Bold.ttf"));
                ssb1.append(name1).append(" " + comment1.getCommentText());
                ssb1.setSpan(boldSpan, 0, name1.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                ssb1.setSpan(span1, 0, name1.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                holder_video.comment1TextView.setText(ssb1, TextView.BufferType.SPANNABLE);
                holder_video.comment1TextView.setMovementMethod(LinkMovementMethod.getInstance());

                String name2 = comment2.getFirstname() + " " + comment2.getLastname();
                ClickableSpan span2 = new ClickableSpan() {
                    @Override
                    public void onClick(View view) {
                        Log.d("Help", "Please");
                        User u = new User();
                        u.setFirstname(comment2.getFirstname());
                        u.setLastname(comment2.getLastname());
                        u.setUserId(comment2.getUserId());
                        u.setProfilePic(comment2.getProfilePic());
                        u.setCoverPhoto("");

                        Intent intent;
                        if (u.getUserId().equals(finalUserid)) {
                            intent = new Intent(ctx, MyProfileActivity.class);
                        } else {
                            intent = new Intent(ctx, UserProfileActivity.class);
                        }

                        Gson gson = new Gson();
                        String s = gson.toJson(u);

                        intent.putExtra("USER", s);
                        ctx.startActivity(intent);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setUnderlineText(false);
                        ds.setColor(ctx.getResources().getColor(R.color.textColor));
                    }
                };
                SpannableStringBuilder ssb2 = new SpannableStringBuilder();
                CalligraphyTypefaceSpan boldSpan2 = new CalligraphyTypefaceSpan(TypefaceUtils.load(ctx.getAssets(),
                        "fonts/Lato-Bold.ttf"));
                ssb2.append(name2).append(" " + comment2.getCommentText());
                ssb2.setSpan(boldSpan2, 0, name2.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                ssb2.setSpan(span2, 0, name2.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                holder_video.comment2TextView.setText(ssb2, TextView.BufferType.SPANNABLE);
                holder_video.comment2TextView.setMovementMethod(LinkMovementMethod.getInstance());

                // view_all_comments is a format string that takes comment_count as its argument,
                // so a count of 7 shows 7 in the label.
                holder_video.viewAllCommentsTextView.setText(ctx.getString(R.string.view_all_comments, comment_count));

                holder_video.comment1TextView.setVisibility(View.VISIBLE);
                holder_video.comment2TextView.setVisibility(View.VISIBLE);
                // This is the only branch that makes viewAllButton visible. So the view-all
                // handler can fire only on posts whose count is outside 0 to 2.
                holder_video.viewAllButton.setVisibility(View.VISIBLE);

                holder_video.divider.setVisibility(View.VISIBLE);
            }
        } else if (getItemViewType(row) == 2) {
            // Photo card. It follows the same steps as the video card, but the picture opens
            // SingleEntryActivity.
            final Posts eventEntry = eventEntries.get(position);
            ViewHolder_image holder_image = (ViewHolder_image) holder;
            // The photo loads like the video thumbnail: from getThumbFile, fit-centred and cached
            // on disk.
            Glide.with(ctx)
                    .load("https://www.statusapp.example/yoyostatus/uploads/" + eventEntry.getThumbFile())
                    .apply(new RequestOptions()
                            .fitCenter()
                            .diskCacheStrategy(DiskCacheStrategy.ALL))
                    .into(holder_image.mainImage);


            // Hides the follow button on the viewer's own post. Signed-out viewers use the same
            // "0" id as above.
            if (userid.equals(eventEntry.getUserId())) {
                holder_image.but_follow.setVisibility(View.GONE);
            } else {
                holder_image.but_follow.setVisibility(View.VISIBLE);
            }

            // Styles the button from the follow flag. A null flag leaves it as the layout or a
            // recycled row set it.
            if (eventEntry.getIsFollowing() != null) {
                if (eventEntry.getIsFollowing().equals("1")) {
                    holder_image.but_follow.setCompoundDrawablesRelativeWithIntrinsicBounds(ctx.getResources().getDrawable(R.drawable.ic_check_black_24dp), null, null, null);
                    holder_image.but_follow.setBackgroundResource(R.drawable.dark_button_bg_rounded);
                    holder_image.but_follow.setText(R.string.following);
                } else {
                    holder_image.but_follow.setCompoundDrawablesRelativeWithIntrinsicBounds(ctx.getResources().getDrawable(R.drawable.ic_add), null, null, null);
                    holder_image.but_follow.setBackgroundResource(R.drawable.gradient_button_bg_rounded);
                    holder_image.but_follow.setText(R.string.follow);
                }
            }

            // Follow toggle for the photo card. It updates holder_image's button and the flag in
            // the shared Posts object.
            holder_image.but_follow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // A signed-out tap only opens MainActivity.
                    if (Helper.getUser(ctx) == null) {
                        Intent i = new Intent(ctx, MainActivity.class);
                        ctx.startActivity(i);
                    } else {
                        if (eventEntry.getIsFollowing() != null) {
                            if (eventEntry.getIsFollowing().equals("1")) {
                                try {
                                    // The asynchronous request goes first, then the view and the
                                    // flag. A JSONException while building the body skips both.
                                    unFollowUser(eventEntry.getUserId());
                                    holder_image.but_follow.setCompoundDrawablesRelativeWithIntrinsicBounds(ctx.getResources().getDrawable(R.drawable.ic_add), null, null, null);
                                    holder_image.but_follow.setBackgroundResource(R.drawable.gradient_button_bg_rounded);
                                    holder_image.but_follow.setText(R.string.follow);
                                    eventEntry.setIsFollowing("0");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                try {
                                    // Follow path. Without a connection, followUser shows the
                                    // internet error and returns, so the button still switches to
                                    // Following and the flag to "1".
                                    followUser(eventEntry.getUserId());
                                    holder_image.but_follow.setCompoundDrawablesRelativeWithIntrinsicBounds(ctx.getResources().getDrawable(R.drawable.ic_check_black_24dp), null, null, null);
                                    holder_image.but_follow.setBackgroundResource(R.drawable.dark_button_bg_rounded);
                                    holder_image.but_follow.setText(R.string.following);
                                    eventEntry.setIsFollowing("1");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }

                }
            });

            // The comment count parsed here drives the preview branches and the view-all label
            // below. A value that will not parse throws NumberFormatException.
            final int comment_count = Integer.parseInt(eventEntry.getCommentcount());

            // Photo cards open SingleEntryActivity rather than SingleEntryVideo. The post goes as
            // JSON under ENTRY, with action "view".
            holder_image.mainImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The post is fetched from the list at tap time, using the index captured at
                    // bind.
                    String s = new Gson().toJson(eventEntries.get(position));

                    Intent i = new Intent(ctx, SingleEntryActivity.class);
                    i.putExtra("ENTRY", s);
                    i.putExtra("action", "view");
                    ctx.startActivity(i);
                }
            });

            // Same DataHolder bookkeeping as the video branch. Exactly one of the two positions is
            // set to this row's post, and the other to -1.
            holder_image.commentButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Posts e = eventEntries.get(position);

                    String s = new Gson().toJson(e);

                    Intent i = new Intent(ctx, EntryCommentsActivity.class);
                    i.putExtra("ENTRY", s);
                    if (which == ALL) {
                        DataHolder.ALL_ENTRIES_SELECTED_POS = position;
                        DataHolder.FOLLOWING_ENTRIES_SELECTED_POS = -1;
                    } else if (which == FOLLOWING) {
                        DataHolder.ALL_ENTRIES_SELECTED_POS = -1;
                        DataHolder.FOLLOWING_ENTRIES_SELECTED_POS = position;
                    }

                    ctx.startActivity(i);
                }
            });


            // This row is visible only in the branch for counts outside 0 to 2. It writes the same
            // DataHolder marks as the comment button and opens the same screen.
            holder_image.viewAllButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Posts e = eventEntries.get(position);

                    String s = new Gson().toJson(e);

                    Intent i = new Intent(ctx, EntryCommentsActivity.class);
                    i.putExtra("ENTRY", s);
                    if (which == ALL) {
                        DataHolder.ALL_ENTRIES_SELECTED_POS = position;
                        DataHolder.FOLLOWING_ENTRIES_SELECTED_POS = -1;
                    } else if (which == FOLLOWING) {
                        DataHolder.ALL_ENTRIES_SELECTED_POS = -1;
                        DataHolder.FOLLOWING_ENTRIES_SELECTED_POS = position;
                    }

                    ctx.startActivity(i);
                }
            });

            // An effectively final copy of userid for the author listener and the commenter spans
            // below.
            final String finalUserid = userid;
            holder_image.profileButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Sends the author as a User with an empty cover photo, under USER.
                    Posts obj = eventEntries.get(position);

                    User u = new User();
                    u.setFirstname(obj.getFirstname());
                    u.setLastname(obj.getLastname());
                    u.setUserId(obj.getUserId());
                    u.setProfilePic(obj.getProfilePic());
                    u.setCoverPhoto("");

                    Intent intent;
                    // The viewer's own post opens MyProfileActivity; any other author opens
                    // UserProfileActivity.
                    if (u.getUserId().equals(finalUserid)) {
                        intent = new Intent(ctx, MyProfileActivity.class);
                    } else {
                        intent = new Intent(ctx, UserProfileActivity.class);
                    }

                    Gson gson = new Gson();
                    String s = gson.toJson(u);

                    intent.putExtra("USER", s);
                    ctx.startActivity(intent);
                }
            });

            // Like toggle for the photo card. It changes the model exactly as the video card's
            // toggle does.
            holder_image.likeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (Helper.getUser(ctx) == null) {
                        Intent i = new Intent(ctx, MainActivity.class);
                        ctx.startActivity(i);
                    } else {
                        // A stored "0" means like. Any other value means unlike.
                        if (eventEntries.get(position).getIsLiked().equalsIgnoreCase("0")) {
                            eventEntries.get(position).setIsLiked("1");
                            // Example: a stored "0" count becomes "1", and the label then animates
                            // from 0 to 1.
                            int likes = Integer.parseInt(eventEntries.get(position).getLikecount());
                            int newLikes = likes;
                            eventEntries.get(position).setLikecount("" + ++newLikes);

                            // A 100 ms animation that writes each in-between value into this
                            // card's likes_count.
                            ValueAnimator valueAnimator = new ValueAnimator();
                            valueAnimator.setObjectValues(likes, newLikes);
                            valueAnimator.setDuration(100);
                            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                @Override
                                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                                    holder_image.likes_count.setText("" + valueAnimator.getAnimatedValue());
                                }
                            });
                            valueAnimator.start();

                            // Plays the heart animation and shows the filled icon, as on the video
                            // card.
                            Animation animOut = AnimationUtils.loadAnimation(ctx, R.anim.like_out);
                            holder_image.likeImageView.startAnimation(animOut);
                            holder_image.likeImageView.setImageResource(R.drawable.ic_likes);
                            Animation animIn = AnimationUtils.loadAnimation(ctx, R.anim.like_in);
                            holder_image.likeImageView.startAnimation(animIn);

                            // The server like comes after all local changes and cannot undo them.
                            // Any JSONException is only printed.
                            try {
                                likeEntry(eventEntries.get(position).getPostId(), eventEntries.get(position).getUserId());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            try {
                                // The model changes first: the flag becomes "0" and the count
                                // drops by one, so "1" becomes "0".
                                eventEntries.get(position).setIsLiked("0");
                                int likes = Integer.parseInt(eventEntries.get(position).getLikecount());
                                int newLikes = likes;
                                eventEntries.get(position).setLikecount("" + --newLikes);
                                // Called before the animation, so the animation and icon swap run
                                // only if this call returns without a JSONException.
                                unLikeEntry(eventEntries.get(position).getPostId());

                                ValueAnimator valueAnimator = new ValueAnimator();
                                valueAnimator.setObjectValues(likes, newLikes);
                                valueAnimator.setDuration(100);
                                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                    @Override
                                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                                        holder_image.likes_count.setText("" + valueAnimator.getAnimatedValue());
                                    }
                                });
                                valueAnimator.start();
                                // Shows the outline heart, with no enter or exit animation.
                                holder_image.likeImageView.setImageResource(R.drawable.ic_like);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });

            // Sets the count text and the author's name for this bind.
            holder_image.likes_count.setText(eventEntry.getLikecount());
            holder_image.nameTextView.setText(eventEntry.getFirstname() + " " + eventEntry.getLastname());

            // Filled heart only for a stored "1".
            if (eventEntry.getIsLiked().equalsIgnoreCase("1")) {
                holder_image.likeImageView.setImageResource(R.drawable.ic_likes);
            } else {
                holder_image.likeImageView.setImageResource(R.drawable.ic_like);
            }

            // One comment. getComments must hold an entry at index 0.
            if (comment_count == 1) {

                final Comment comment1 = eventEntry.getComments().get(0);

                // The name part of the line, which becomes bold and clickable.
                String name1 = comment1.getFirstname() + " " + comment1.getLastname();
                // Tapping the name opens the commenter's profile, using the same User and the same
                // choice of activity as the author button.
                ClickableSpan span1 = new ClickableSpan() {
                    @Override
                    public void onClick(View view) {
                        Log.d("Help", "Please");
                        User u = new User();
                        u.setFirstname(comment1.getFirstname());
                        u.setLastname(comment1.getLastname());
                        u.setUserId(comment1.getUserId());
                        u.setProfilePic(comment1.getProfilePic());
                        u.setCoverPhoto("");

                        Intent intent;
                        if (u.getUserId().equals(finalUserid)) {
                            intent = new Intent(ctx, MyProfileActivity.class);
                        } else {
                            intent = new Intent(ctx, UserProfileActivity.class);
                        }

                        Gson gson = new Gson();
                        String s = gson.toJson(u);

                        intent.putExtra("USER", s);
                        ctx.startActivity(intent);
                    }

                    // Drops the underline and sets textColor, so the clickable name looks like
                    // ordinary bold text.
                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setUnderlineText(false);
                        ds.setColor(ctx.getResources().getColor(R.color.textColor));
                    }
                };
                // Name, one space, then the comment text. The spans cover only the name.
                SpannableStringBuilder ssb1 = new SpannableStringBuilder();
                CalligraphyTypefaceSpan boldSpan = new CalligraphyTypefaceSpan(TypefaceUtils.load(ctx.getAssets(),
                        "fonts/Lato-Bold.ttf"));
                ssb1.append(name1).append(" " + comment1.getCommentText());
                ssb1.setSpan(boldSpan, 0, name1.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                ssb1.setSpan(span1, 0, name1.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

                // The spannable buffer plus LinkMovementMethod let the span receive taps.
                holder_image.comment1TextView.setText(ssb1, TextView.BufferType.SPANNABLE);
                holder_image.comment1TextView.setMovementMethod(LinkMovementMethod.getInstance());
                holder_image.comment1TextView.setVisibility(View.VISIBLE);

                // Shows the divider and hides the second line and the view-all row for this case.
                holder_image.divider.setVisibility(View.VISIBLE);
                holder_image.comment2TextView.setVisibility(View.GONE);
                holder_image.viewAllButton.setVisibility(View.GONE);
            } else if (comment_count == 2) {

                // Two comments need entries at indices 0 and 1 in getComments.
                final Comment comment1 = eventEntry.getComments().get(0);
                final Comment comment2 = eventEntry.getComments().get(1);

                String name1 = comment1.getFirstname() + " " + comment1.getLastname();
                ClickableSpan span1 = new ClickableSpan() {
                    @Override
                    public void onClick(View view) {
                        Log.d("Help", "Please");
                        User u = new User();
                        u.setFirstname(comment1.getFirstname());
                        u.setLastname(comment1.getLastname());
                        u.setUserId(comment1.getUserId());
                        u.setProfilePic(comment1.getProfilePic());
                        u.setCoverPhoto("");

                        Intent intent;
                        if (u.getUserId().equals(finalUserid)) {
                            intent = new Intent(ctx, MyProfileActivity.class);
                        } else {
                            intent = new Intent(ctx, UserProfileActivity.class);
                        }

                        Gson gson = new Gson();
                        String s = gson.toJson(u);

                        intent.putExtra("USER", s);
                        ctx.startActivity(intent);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setUnderlineText(false);
                        ds.setColor(ctx.getResources().getColor(R.color.textColor));
                    }
                };
                SpannableStringBuilder ssb1 = new SpannableStringBuilder();
                CalligraphyTypefaceSpan boldSpan = new CalligraphyTypefaceSpan(TypefaceUtils.load(ctx.getAssets(),
                        "fonts/Lato-Bold.ttf"));
                ssb1.append(name1).append(" " + comment1.getCommentText());
                ssb1.setSpan(boldSpan, 0, name1.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                ssb1.setSpan(span1, 0, name1.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                holder_image.comment1TextView.setText(ssb1, TextView.BufferType.SPANNABLE);
                holder_image.comment1TextView.setMovementMethod(LinkMovementMethod.getInstance());

                // The second name gets its own span, bound to comment2.
                String name2 = comment2.getFirstname() + " " + comment2.getLastname();
                ClickableSpan span2 = new ClickableSpan() {
                    @Override
                    public void onClick(View view) {
                        Log.d("Help", "Please");
                        User u = new User();
                        u.setFirstname(comment2.getFirstname());
                        u.setLastname(comment2.getLastname());
                        u.setUserId(comment2.getUserId());
                        u.setProfilePic(comment2.getProfilePic());
                        u.setCoverPhoto("");

                        Intent intent;
                        if (u.getUserId().equals(finalUserid)) {
                            intent = new Intent(ctx, MyProfileActivity.class);
                        } else {
                            intent = new Intent(ctx, UserProfileActivity.class);
                        }

                        Gson gson = new Gson();
                        String s = gson.toJson(u);

                        intent.putExtra("USER", s);
                        ctx.startActivity(intent);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setUnderlineText(false);
                        ds.setColor(ctx.getResources().getColor(R.color.textColor));
                    }
                };
                // A separate builder and bold span for the second line.
                SpannableStringBuilder ssb2 = new SpannableStringBuilder();
                CalligraphyTypefaceSpan boldSpan2 = new CalligraphyTypefaceSpan(TypefaceUtils.load(ctx.getAssets(),
                        "fonts/Lato-Bold.ttf"));
                ssb2.append(name2).append(" " + comment2.getCommentText());
                ssb2.setSpan(boldSpan2, 0, name2.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                ssb2.setSpan(span2, 0, name2.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                holder_image.comment2TextView.setText(ssb2, TextView.BufferType.SPANNABLE);
                holder_image.comment2TextView.setMovementMethod(LinkMovementMethod.getInstance());

                // Both comments fit, so the view-all row stays hidden.
                holder_image.viewAllButton.setVisibility(View.GONE);
                holder_image.comment1TextView.setVisibility(View.VISIBLE);
                holder_image.comment2TextView.setVisibility(View.VISIBLE);

                holder_image.divider.setVisibility(View.VISIBLE);
            } else if (comment_count == 0) {
                // With no comments, every preview view and the divider is hidden.
                holder_image.comment1TextView.setVisibility(View.GONE);
                holder_image.comment2TextView.setVisibility(View.GONE);
                holder_image.viewAllButton.setVisibility(View.GONE);

                holder_image.divider.setVisibility(View.GONE);
            } else {
                // Counts outside 0 to 2: shows the first two list entries and a labelled view-all
                // row.
                final Comment comment1 = eventEntry.getComments().get(0);
                final Comment comment2 = eventEntry.getComments().get(1);
                String name1 = comment1.getFirstname() + " " + comment1.getLastname();
                ClickableSpan span1 = new ClickableSpan() {
                    @Override
                    public void onClick(View view) {
                        Log.d("Help", "Please");
                        User u = new User();
                        u.setFirstname(comment1.getFirstname());
                        u.setLastname(comment1.getLastname());
                        u.setUserId(comment1.getUserId());
                        u.setProfilePic(comment1.getProfilePic());
                        u.setCoverPhoto("");

                        Intent intent;
                        if (u.getUserId().equals(finalUserid)) {
                            intent = new Intent(ctx, MyProfileActivity.class);
                        } else {
                            intent = new Intent(ctx, UserProfileActivity.class);
                        }

                        Gson gson = new Gson();
                        String s = gson.toJson(u);

                        intent.putExtra("USER", s);
                        ctx.startActivity(intent);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setUnderlineText(false);
                        ds.setColor(ctx.getResources().getColor(R.color.textColor));
                    }
                };
                SpannableStringBuilder ssb1 = new SpannableStringBuilder();
                CalligraphyTypefaceSpan boldSpan = new CalligraphyTypefaceSpan(TypefaceUtils.load(ctx.getAssets(),
                        "fonts/Lato-Bold.ttf"));
                ssb1.append(name1).append(" " + comment1.getCommentText());
                ssb1.setSpan(boldSpan, 0, name1.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                ssb1.setSpan(span1, 0, name1.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                holder_image.comment1TextView.setText(ssb1, TextView.BufferType.SPANNABLE);
                holder_image.comment1TextView.setMovementMethod(LinkMovementMethod.getInstance());

                String name2 = comment2.getFirstname() + " " + comment2.getLastname();
                ClickableSpan span2 = new ClickableSpan() {
                    @Override
                    public void onClick(View view) {
                        Log.d("Help", "Please");
                        User u = new User();
                        u.setFirstname(comment2.getFirstname());
                        u.setLastname(comment2.getLastname());
                        u.setUserId(comment2.getUserId());
                        u.setProfilePic(comment2.getProfilePic());
                        u.setCoverPhoto("");

                        Intent intent;
                        if (u.getUserId().equals(finalUserid)) {
                            intent = new Intent(ctx, MyProfileActivity.class);
                        } else {
                            intent = new Intent(ctx, UserProfileActivity.class);
                        }

                        Gson gson = new Gson();
                        String s = gson.toJson(u);

                        intent.putExtra("USER", s);
                        ctx.startActivity(intent);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setUnderlineText(false);
                        ds.setColor(ctx.getResources().getColor(R.color.textColor));
                    }
                };
                SpannableStringBuilder ssb2 = new SpannableStringBuilder();
                CalligraphyTypefaceSpan boldSpan2 = new CalligraphyTypefaceSpan(TypefaceUtils.load(ctx.getAssets(),
                        "fonts/Lato-Bold.ttf"));
                ssb2.append(name2).append(" " + comment2.getCommentText());
                ssb2.setSpan(boldSpan2, 0, name2.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                ssb2.setSpan(span2, 0, name2.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                holder_image.comment2TextView.setText(ssb2, TextView.BufferType.SPANNABLE);
                holder_image.comment2TextView.setMovementMethod(LinkMovementMethod.getInstance());

                // The label's format argument is the full comment count, not the two lines shown.
                holder_image.viewAllCommentsTextView.setText(ctx.getString(R.string.view_all_comments, comment_count));

                holder_image.comment1TextView.setVisibility(View.VISIBLE);
                holder_image.comment2TextView.setVisibility(View.VISIBLE);
                // The only place on the photo card where viewAllButton becomes visible.
                holder_image.viewAllButton.setVisibility(View.VISIBLE);

                holder_image.divider.setVisibility(View.VISIBLE);
            }
        } else if (getItemViewType(row) == 3) {
            // Text card: the post's description on a coloured background. The follow, like,
            // profile and comment behaviour matches the other cards.
            final Posts eventEntry = eventEntries.get(position);
            ViewHolder_text holder_text = (ViewHolder_text) holder;
            // The body text is the description, read through the list at the same index as
            // eventEntry.
            holder_text.entryText.setText(eventEntries.get(position).getDescription());
            // A stored colour such as "0xff336699" becomes "#336699", a form Color.parseColor
            // accepts. A value without the "0xff" part is passed on unchanged, and parseColor
            // throws IllegalArgumentException unless it already knows that form.
            holder_text.text_backgrond.setBackgroundColor(Color.parseColor(eventEntry.getBgColor().replace("0xff", "#")));


            // Hides the follow button on the viewer's own post. Signed-out viewers compare against
            // "0".
            if (userid.equals(eventEntry.getUserId())) {
                holder_text.but_follow.setVisibility(View.GONE);
            } else {
                holder_text.but_follow.setVisibility(View.VISIBLE);
            }

            // Styles the button from the follow flag. When the flag is null, the button keeps its
            // earlier look.
            if (eventEntry.getIsFollowing() != null) {
                if (eventEntry.getIsFollowing().equals("1")) {
                    holder_text.but_follow.setCompoundDrawablesRelativeWithIntrinsicBounds(ctx.getResources().getDrawable(R.drawable.ic_check_black_24dp), null, null, null);
                    holder_text.but_follow.setBackgroundResource(R.drawable.dark_button_bg_rounded);
                    holder_text.but_follow.setText(R.string.following);
                } else {
                    holder_text.but_follow.setCompoundDrawablesRelativeWithIntrinsicBounds(ctx.getResources().getDrawable(R.drawable.ic_add), null, null, null);
                    holder_text.but_follow.setBackgroundResource(R.drawable.gradient_button_bg_rounded);
                    holder_text.but_follow.setText(R.string.follow);
                }
            }

            // Follow toggle for the text card. It changes holder_text's button and the shared
            // Posts flag.
            holder_text.but_follow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Signed-out taps go only to MainActivity.
                    if (Helper.getUser(ctx) == null) {
                        Intent i = new Intent(ctx, MainActivity.class);
                        ctx.startActivity(i);
                    } else {
                        if (eventEntry.getIsFollowing() != null) {
                            if (eventEntry.getIsFollowing().equals("1")) {
                                try {

                                    // The unfollow request goes first, then the Follow look and
                                    // flag "0". A JSONException skips the view and flag changes.
                                    unFollowUser(eventEntry.getUserId());
                                    holder_text.but_follow.setCompoundDrawablesRelativeWithIntrinsicBounds(ctx.getResources().getDrawable(R.drawable.ic_add), null, null, null);
                                    holder_text.but_follow.setBackgroundResource(R.drawable.gradient_button_bg_rounded);
                                    holder_text.but_follow.setText(R.string.follow);
                                    eventEntry.setIsFollowing("0");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                try {

                                    // The follow request goes first, then the Following look and
                                    // flag "1". With no connection, the look still switches after
                                    // the error message.
                                    followUser(eventEntry.getUserId());
                                    holder_text.but_follow.setCompoundDrawablesRelativeWithIntrinsicBounds(ctx.getResources().getDrawable(R.drawable.ic_check_black_24dp), null, null, null);
                                    holder_text.but_follow.setBackgroundResource(R.drawable.dark_button_bg_rounded);
                                    holder_text.but_follow.setText(R.string.following);
                                    eventEntry.setIsFollowing("1");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }

                }
            });

            // The parsed count drives the comment branches below and fails with
            // NumberFormatException on text that is not a number.
            final int comment_count = Integer.parseInt(eventEntry.getCommentcount());

            // Tapping the text body opens SingleEntryActivity with the post JSON under ENTRY and
            // action "view".
            holder_text.entryText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    String s = new Gson().toJson(eventEntries.get(position));

                    Intent i = new Intent(ctx, SingleEntryActivity.class);
                    i.putExtra("ENTRY", s);
                    i.putExtra("action", "view");
                    ctx.startActivity(i);
                }
            });

            // The position written to DataHolder is the index in eventEntries, not the adapter
            // row. With ads in the list, a tap on row 9 records 7.
            holder_text.commentButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Posts e = eventEntries.get(position);

                    String s = new Gson().toJson(e);

                    Intent i = new Intent(ctx, EntryCommentsActivity.class);
                    i.putExtra("ENTRY", s);
                    if (which == ALL) {
                        DataHolder.ALL_ENTRIES_SELECTED_POS = position;
                        DataHolder.FOLLOWING_ENTRIES_SELECTED_POS = -1;
                    } else if (which == FOLLOWING) {
                        DataHolder.ALL_ENTRIES_SELECTED_POS = -1;
                        DataHolder.FOLLOWING_ENTRIES_SELECTED_POS = position;
                    }

                    ctx.startActivity(i);
                }
            });


            // Shown only for counts outside 0 to 2. It writes the same DataHolder marks and opens
            // the same screen as the comment button.
            holder_text.viewAllButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Posts e = eventEntries.get(position);

                    String s = new Gson().toJson(e);

                    Intent i = new Intent(ctx, EntryCommentsActivity.class);
                    i.putExtra("ENTRY", s);
                    if (which == ALL) {
                        DataHolder.ALL_ENTRIES_SELECTED_POS = position;
                        DataHolder.FOLLOWING_ENTRIES_SELECTED_POS = -1;
                    } else if (which == FOLLOWING) {
                        DataHolder.ALL_ENTRIES_SELECTED_POS = -1;
                        DataHolder.FOLLOWING_ENTRIES_SELECTED_POS = position;
                    }

                    ctx.startActivity(i);
                }
            });

            // A final copy of userid so the listeners and spans below can capture it.
            final String finalUserid = userid;
            holder_text.profileButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Posts obj = eventEntries.get(position);

                    // The author's profile is sent as a User built from the post, with an empty
                    // cover photo.
                    User u = new User();
                    u.setFirstname(obj.getFirstname());
                    u.setLastname(obj.getLastname());
                    u.setUserId(obj.getUserId());
                    u.setProfilePic(obj.getProfilePic());
                    u.setCoverPhoto("");

                    Intent intent;
                    // The viewer's own post opens MyProfileActivity; any other author opens
                    // UserProfileActivity.
                    if (u.getUserId().equals(finalUserid)) {
                        intent = new Intent(ctx, MyProfileActivity.class);
                    } else {
                        intent = new Intent(ctx, UserProfileActivity.class);
                    }

                    Gson gson = new Gson();
                    String s = gson.toJson(u);

                    intent.putExtra("USER", s);
                    ctx.startActivity(intent);
                }
            });

            // Like toggle for the text card. It updates the shared model the same way as on the
            // other cards.
            holder_text.likeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (Helper.getUser(ctx) == null) {
                        Intent i = new Intent(ctx, MainActivity.class);
                        ctx.startActivity(i);
                    } else {
                        // A stored "0" leads to a like; any other value leads to an unlike.
                        if (eventEntries.get(position).getIsLiked().equalsIgnoreCase("0")) {
                            eventEntries.get(position).setIsLiked("1");
                            // The count is parsed here and written back one higher, so "4" becomes
                            // "5".
                            int likes = Integer.parseInt(eventEntries.get(position).getLikecount());
                            int newLikes = likes;
                            eventEntries.get(position).setLikecount("" + ++newLikes);

                            // Animates this card's likes_count from the old count to the new one
                            // over 100 ms.
                            ValueAnimator valueAnimator = new ValueAnimator();
                            valueAnimator.setObjectValues(likes, newLikes);
                            valueAnimator.setDuration(100);
                            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                @Override
                                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                                    holder_text.likes_count.setText("" + valueAnimator.getAnimatedValue());
                                }
                            });
                            valueAnimator.start();

                            // Runs the heart-out animation, shows the filled icon, then runs the
                            // heart-in animation.
                            Animation animOut = AnimationUtils.loadAnimation(ctx, R.anim.like_out);
                            holder_text.likeImageView.startAnimation(animOut);
                            holder_text.likeImageView.setImageResource(R.drawable.ic_likes);
                            Animation animIn = AnimationUtils.loadAnimation(ctx, R.anim.like_in);
                            holder_text.likeImageView.startAnimation(animIn);


                            // The server call is sent after the local change. A JSONException is
                            // printed and nothing is rolled back.
                            try {
                                likeEntry(eventEntries.get(position).getPostId(), eventEntries.get(position).getUserId());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            try {
                                // The model changes before the request: the flag becomes "0" and
                                // the count drops, so "5" becomes "4".
                                eventEntries.get(position).setIsLiked("0");
                                int likes = Integer.parseInt(eventEntries.get(position).getLikecount());
                                int newLikes = likes;
                                eventEntries.get(position).setLikecount("" + --newLikes);
                                // The animation and icon swap below run only if this call returns
                                // normally.
                                unLikeEntry(eventEntries.get(position).getPostId());

                                ValueAnimator valueAnimator = new ValueAnimator();
                                valueAnimator.setObjectValues(likes, newLikes);
                                valueAnimator.setDuration(100);
                                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                    @Override
                                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                                        holder_text.likes_count.setText("" + valueAnimator.getAnimatedValue());
                                    }
                                });
                                valueAnimator.start();

                                // Outline heart, set without animation.
                                holder_text.likeImageView.setImageResource(R.drawable.ic_like);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });

            // Sets the count text and author name for this bind.
            holder_text.likes_count.setText(eventEntry.getLikecount());
            holder_text.nameTextView.setText(eventEntry.getFirstname() + " " + eventEntry.getLastname());

            // Filled heart only for a stored "1".
            if (eventEntry.getIsLiked().equalsIgnoreCase("1")) {
                holder_text.likeImageView.setImageResource(R.drawable.ic_likes);
            } else {
                holder_text.likeImageView.setImageResource(R.drawable.ic_like);
            }

            // One comment, which needs an entry at index 0 of getComments.
            if (comment_count == 1) {

                final Comment comment1 = eventEntry.getComments().get(0);

                // The commenter's full name, later made bold and clickable.
                String name1 = comment1.getFirstname() + " " + comment1.getLastname();
                // The name span opens that commenter's profile.
                ClickableSpan span1 = new ClickableSpan() {
                    @Override
                    public void onClick(View view) {
                        Log.d("Help", "Please");
                        User u = new User();
                        u.setFirstname(comment1.getFirstname());
                        u.setLastname(comment1.getLastname());
                        u.setUserId(comment1.getUserId());
                        u.setProfilePic(comment1.getProfilePic());
                        u.setCoverPhoto("");

                        Intent intent;
                        // Compares the commenter's id with the viewer's to choose between the two
                        // profile screens.
                        if (u.getUserId().equals(finalUserid)) {
                            intent = new Intent(ctx, MyProfileActivity.class);
                        } else {
                            intent = new Intent(ctx, UserProfileActivity.class);
                        }

                        Gson gson = new Gson();
                        String s = gson.toJson(u);

                        intent.putExtra("USER", s);
                        ctx.startActivity(intent);
                    }

                    // Removes the underline and sets textColor on the clickable name.
                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setUnderlineText(false);
                        ds.setColor(ctx.getResources().getColor(R.color.textColor));
                    }
                };
                // Name, one space, comment text. The bold and click spans cover only the name.
                SpannableStringBuilder ssb1 = new SpannableStringBuilder();
                CalligraphyTypefaceSpan boldSpan = new CalligraphyTypefaceSpan(TypefaceUtils.load(ctx.getAssets(),
                        "fonts/Lato-Bold.ttf"));
                ssb1.append(name1).append(" " + comment1.getCommentText());
                ssb1.setSpan(boldSpan, 0, name1.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                ssb1.setSpan(span1, 0, name1.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

                // Spannable text plus LinkMovementMethod let the name receive taps.
                holder_text.comment1TextView.setText(ssb1, TextView.BufferType.SPANNABLE);
                holder_text.comment1TextView.setMovementMethod(LinkMovementMethod.getInstance());
                holder_text.comment1TextView.setVisibility(View.VISIBLE);

                // Shows the divider and hides the second line and the view-all row left over from
                // a recycled use.
                holder_text.divider.setVisibility(View.VISIBLE);
                holder_text.comment2TextView.setVisibility(View.GONE);
                holder_text.viewAllButton.setVisibility(View.GONE);
            } else if (comment_count == 2) {

                // Two comments, which need entries at indices 0 and 1.
                final Comment comment1 = eventEntry.getComments().get(0);
                final Comment comment2 = eventEntry.getComments().get(1);

                String name1 = comment1.getFirstname() + " " + comment1.getLastname();
                ClickableSpan span1 = new ClickableSpan() {
                    @Override
                    public void onClick(View view) {
                        Log.d("Help", "Please");
                        User u = new User();
                        u.setFirstname(comment1.getFirstname());
                        u.setLastname(comment1.getLastname());
                        u.setUserId(comment1.getUserId());
                        u.setProfilePic(comment1.getProfilePic());
                        u.setCoverPhoto("");

                        Intent intent;
                        if (u.getUserId().equals(finalUserid)) {
                            intent = new Intent(ctx, MyProfileActivity.class);
                        } else {
                            intent = new Intent(ctx, UserProfileActivity.class);
                        }

                        Gson gson = new Gson();
                        String s = gson.toJson(u);

                        intent.putExtra("USER", s);
                        ctx.startActivity(intent);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setUnderlineText(false);
                        ds.setColor(ctx.getResources().getColor(R.color.textColor));
                    }
                };
                SpannableStringBuilder ssb1 = new SpannableStringBuilder();
                CalligraphyTypefaceSpan boldSpan = new CalligraphyTypefaceSpan(TypefaceUtils.load(ctx.getAssets(),
                        "fonts/Lato-Bold.ttf"));
                ssb1.append(name1).append(" " + comment1.getCommentText());
                ssb1.setSpan(boldSpan, 0, name1.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                ssb1.setSpan(span1, 0, name1.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                holder_text.comment1TextView.setText(ssb1, TextView.BufferType.SPANNABLE);
                holder_text.comment1TextView.setMovementMethod(LinkMovementMethod.getInstance());

                // The second name gets its own span, tied to comment2.
                String name2 = comment2.getFirstname() + " " + comment2.getLastname();
                ClickableSpan span2 = new ClickableSpan() {
                    @Override
                    public void onClick(View view) {
                        Log.d("Help", "Please");
                        User u = new User();
                        u.setFirstname(comment2.getFirstname());
                        u.setLastname(comment2.getLastname());
                        u.setUserId(comment2.getUserId());
                        u.setProfilePic(comment2.getProfilePic());
                        u.setCoverPhoto("");

                        Intent intent;
                        if (u.getUserId().equals(finalUserid)) {
                            intent = new Intent(ctx, MyProfileActivity.class);
                        } else {
                            intent = new Intent(ctx, UserProfileActivity.class);
                        }

                        Gson gson = new Gson();
                        String s = gson.toJson(u);

                        intent.putExtra("USER", s);
                        ctx.startActivity(intent);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setUnderlineText(false);
                        ds.setColor(ctx.getResources().getColor(R.color.textColor));
                    }
                };
                SpannableStringBuilder ssb2 = new SpannableStringBuilder();
                CalligraphyTypefaceSpan boldSpan2 = new CalligraphyTypefaceSpan(TypefaceUtils.load(ctx.getAssets(),
                        "fonts/Lato-Bold.ttf"));
                ssb2.append(name2).append(" " + comment2.getCommentText());
                ssb2.setSpan(boldSpan2, 0, name2.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                ssb2.setSpan(span2, 0, name2.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                holder_text.comment2TextView.setText(ssb2, TextView.BufferType.SPANNABLE);
                holder_text.comment2TextView.setMovementMethod(LinkMovementMethod.getInstance());

                // Both comments are shown in full, so the view-all row is hidden.
                holder_text.viewAllButton.setVisibility(View.GONE);
                holder_text.comment1TextView.setVisibility(View.VISIBLE);
                holder_text.comment2TextView.setVisibility(View.VISIBLE);

                holder_text.divider.setVisibility(View.VISIBLE);
            } else if (comment_count == 0) {
                // No comments: both lines, the view-all row and the divider are hidden.
                holder_text.comment1TextView.setVisibility(View.GONE);
                holder_text.comment2TextView.setVisibility(View.GONE);
                holder_text.viewAllButton.setVisibility(View.GONE);

                holder_text.divider.setVisibility(View.GONE);
            } else {
                // Counts outside 0 to 2: the first two list entries plus a view-all row.
                final Comment comment1 = eventEntry.getComments().get(0);
                final Comment comment2 = eventEntry.getComments().get(1);
                String name1 = comment1.getFirstname() + " " + comment1.getLastname();
                ClickableSpan span1 = new ClickableSpan() {
                    @Override
                    public void onClick(View view) {
                        Log.d("Help", "Please");
                        User u = new User();
                        u.setFirstname(comment1.getFirstname());
                        u.setLastname(comment1.getLastname());
                        u.setUserId(comment1.getUserId());
                        u.setProfilePic(comment1.getProfilePic());
                        u.setCoverPhoto("");

                        Intent intent;
                        if (u.getUserId().equals(finalUserid)) {
                            intent = new Intent(ctx, MyProfileActivity.class);
                        } else {
                            intent = new Intent(ctx, UserProfileActivity.class);
                        }

                        Gson gson = new Gson();
                        String s = gson.toJson(u);

                        intent.putExtra("USER", s);
                        ctx.startActivity(intent);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setUnderlineText(false);
                        ds.setColor(ctx.getResources().getColor(R.color.textColor));
                    }
                };
                SpannableStringBuilder ssb1 = new SpannableStringBuilder();
                CalligraphyTypefaceSpan boldSpan = new CalligraphyTypefaceSpan(TypefaceUtils.load(ctx.getAssets(),
                        "fonts/Lato-Bold.ttf"));
                ssb1.append(name1).append(" " + comment1.getCommentText());
                ssb1.setSpan(boldSpan, 0, name1.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                ssb1.setSpan(span1, 0, name1.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                holder_text.comment1TextView.setText(ssb1, TextView.BufferType.SPANNABLE);
                holder_text.comment1TextView.setMovementMethod(LinkMovementMethod.getInstance());

                String name2 = comment2.getFirstname() + " " + comment2.getLastname();
                ClickableSpan span2 = new ClickableSpan() {
                    @Override
                    public void onClick(View view) {
                        Log.d("Help", "Please");
                        User u = new User();
                        u.setFirstname(comment2.getFirstname());
                        u.setLastname(comment2.getLastname());
                        u.setUserId(comment2.getUserId());
                        u.setProfilePic(comment2.getProfilePic());
                        u.setCoverPhoto("");

                        Intent intent;
                        if (u.getUserId().equals(finalUserid)) {
                            intent = new Intent(ctx, MyProfileActivity.class);
                        } else {
                            intent = new Intent(ctx, UserProfileActivity.class);
                        }

                        Gson gson = new Gson();
                        String s = gson.toJson(u);

                        intent.putExtra("USER", s);
                        ctx.startActivity(intent);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setUnderlineText(false);
                        ds.setColor(ctx.getResources().getColor(R.color.textColor));
                    }
                };
                SpannableStringBuilder ssb2 = new SpannableStringBuilder();
                CalligraphyTypefaceSpan boldSpan2 = new CalligraphyTypefaceSpan(TypefaceUtils.load(ctx.getAssets(),
                        "fonts/Lato-Bold.ttf"));
                ssb2.append(name2).append(" " + comment2.getCommentText());
                ssb2.setSpan(boldSpan2, 0, name2.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                ssb2.setSpan(span2, 0, name2.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                holder_text.comment2TextView.setText(ssb2, TextView.BufferType.SPANNABLE);
                holder_text.comment2TextView.setMovementMethod(LinkMovementMethod.getInstance());

                // The label shows the full comment count through the view_all_comments format
                // string.
                holder_text.viewAllCommentsTextView.setText(ctx.getString(R.string.view_all_comments, comment_count));

                holder_text.comment1TextView.setVisibility(View.VISIBLE);
                holder_text.comment2TextView.setVisibility(View.VISIBLE);
                // The only branch of the text card that shows viewAllButton.
                holder_text.viewAllButton.setVisibility(View.VISIBLE);

                holder_text.divider.setVisibility(View.VISIBLE);
            }
        } else if (getItemViewType(row) == AD) {

            // Ad row: a fresh AdRequest is built and loaded on every bind, so scrolling an ad row
            // back into view asks for a new ad.
            AdViewHolder adHolder = (AdViewHolder) holder;
            AdRequest adRequest = new AdRequest.Builder().build();
            // adView is null if the ad layout has no view with the id adView, and then nothing is
            // loaded.
            if (adRequest != null && adHolder.adView != null) {
                adHolder.adView.loadAd(adRequest);
            }
        }
    }

    /**
     * The posts and the ad rows between them: one before every LIST_AD_DELTA - 1 posts after the
     * first post, none after the last.
     */
    @Override
    public int getItemCount() {
        // Example: 10 posts give 10 + 8 / 3 = 12 rows, with ads at rows 4 and 8. 5 posts give 5 +
        // 3 / 3 = 6 rows. 4 posts give 4 + 2 / 3 = 4 rows, so no ad is added without a post after
        // it.
        return eventEntries.size() + Math.max(eventEntries.size() - 2, 0) / (LIST_AD_DELTA - 1);
    }

    /**
     * Holder for the video card. Every view is looked up once here, so each bind only sets content
     * and listeners.
     */
    class ViewHolder_video extends RecyclerView.ViewHolder {
        TextView comment1TextView, comment2TextView, nameTextView, viewAllCommentsTextView, likes_count;
        LinearLayout view_all_likes;
        View divider;
        ImageView likeImageView, mainImage, profileImageView;
        CardView likeButton, viewAllButton, profileButton, commentButton;
        VideoView video_view;
        AppCompatButton but_follow;

        public ViewHolder_video(View v1) {
            super(v1);
            // The two comment preview lines. Each bind shows or hides them according to the
            // comment count.
            comment1TextView = (TextView) v1.findViewById(R.id.text_comment1);
            comment2TextView = (TextView) v1.findViewById(R.id.text_comment2);
            nameTextView = (TextView) v1.findViewById(R.id.text_person_name);
            viewAllCommentsTextView = (TextView) v1.findViewById(R.id.text_all_comments);
            likes_count = (TextView) v1.findViewById(R.id.likes_count);
            view_all_likes = (LinearLayout) v1.findViewById(R.id.view_all_likes);
            divider = v1.findViewById(R.id.divider);
            likeImageView = (ImageView) v1.findViewById(R.id.like_image_view);
            // The thumbnail ImageView, with the id img_entry_image in this layout.
            mainImage = (ImageView) v1.findViewById(R.id.img_entry_image);
            profileImageView = (ImageView) v1.findViewById(R.id.img_profile_image_view);
            likeButton = (CardView) v1.findViewById(R.id.but_entry_like);
            commentButton = (CardView) v1.findViewById(R.id.but_entry_comment);
            viewAllButton = (CardView) v1.findViewById(R.id.but_view_comments);
            profileButton = (CardView) v1.findViewById(R.id.but_profile);
            video_view = (VideoView) v1.findViewById(R.id.video_view);
            // The follow button, restyled on each bind from the post's follow flag.
            but_follow = (AppCompatButton) v1.findViewById(R.id.but_follow);
        }
    }

    /**
     * Holder for the photo card, with the same field set as the video holder. Only mainImage uses
     * a different id.
     */
    class ViewHolder_image extends RecyclerView.ViewHolder {
        TextView comment1TextView, comment2TextView, nameTextView, viewAllCommentsTextView, likes_count;
        LinearLayout view_all_likes;
        View divider;
        ImageView likeImageView, mainImage, profileImageView;
        CardView likeButton, viewAllButton, profileButton, commentButton;
        VideoView video_view;
        AppCompatButton but_follow;

        public ViewHolder_image(View v1) {
            super(v1);
            comment1TextView = (TextView) v1.findViewById(R.id.text_comment1);
            comment2TextView = (TextView) v1.findViewById(R.id.text_comment2);
            nameTextView = (TextView) v1.findViewById(R.id.text_person_name);
            viewAllCommentsTextView = (TextView) v1.findViewById(R.id.text_all_comments);
            likes_count = (TextView) v1.findViewById(R.id.likes_count);
            view_all_likes = (LinearLayout) v1.findViewById(R.id.view_all_likes);
            divider = v1.findViewById(R.id.divider);
            likeImageView = (ImageView) v1.findViewById(R.id.like_image_view);
            // The main photo uses the id entry_image.
            mainImage = (ImageView) v1.findViewById(R.id.entry_image);
            profileImageView = (ImageView) v1.findViewById(R.id.img_profile_image_view);
            likeButton = (CardView) v1.findViewById(R.id.but_entry_like);
            commentButton = (CardView) v1.findViewById(R.id.but_entry_comment);
            viewAllButton = (CardView) v1.findViewById(R.id.but_view_comments);
            profileButton = (CardView) v1.findViewById(R.id.but_profile);
            video_view = (VideoView) v1.findViewById(R.id.video_view);
            but_follow = (AppCompatButton) v1.findViewById(R.id.but_follow);
        }
    }

    /**
     * Text-row holder. `text_backgrond` is the layout that receives the post's background colour.
     */
    class ViewHolder_text extends RecyclerView.ViewHolder {
        /**
         * Same comment and count views as the other holders, so the shared bind steps apply to
         * text cards too.
         */
        TextView comment1TextView, comment2TextView, nameTextView, viewAllCommentsTextView, likes_count;
        LinearLayout text_backgrond, view_all_likes;
        View divider;
        ImageView likeImageView, profileImageView;
        TextView entryText;
        CardView likeButton, viewAllButton, profileButton, commentButton;
        VideoView video_view;
        AppCompatButton but_follow;

        public ViewHolder_text(View v1) {
            super(v1);
            comment1TextView = (TextView) v1.findViewById(R.id.text_comment1);
            comment2TextView = (TextView) v1.findViewById(R.id.text_comment2);
            nameTextView = (TextView) v1.findViewById(R.id.text_person_name);
            viewAllCommentsTextView = (TextView) v1.findViewById(R.id.text_all_comments);
            likes_count = (TextView) v1.findViewById(R.id.likes_count);
            divider = v1.findViewById(R.id.divider);
            likeImageView = (ImageView) v1.findViewById(R.id.like_image_view);
            // Shows the description, and tapping it opens the post.
            entryText = (TextView) v1.findViewById(R.id.entry_text);
            profileImageView = (ImageView) v1.findViewById(R.id.img_profile_image_view);
            text_backgrond = (LinearLayout) v1.findViewById(R.id.text_backgrond);
            view_all_likes = (LinearLayout) v1.findViewById(R.id.view_all_likes);
            likeButton = (CardView) v1.findViewById(R.id.but_entry_like);
            commentButton = (CardView) v1.findViewById(R.id.but_entry_comment);
            viewAllButton = (CardView) v1.findViewById(R.id.but_view_comments);
            profileButton = (CardView) v1.findViewById(R.id.but_profile);
            video_view = (VideoView) v1.findViewById(R.id.video_view);
            but_follow = (AppCompatButton) v1.findViewById(R.id.but_follow);
        }
    }

    /**
     * Holder for ad rows. It keeps only the AdView.
     */
    class AdViewHolder extends RecyclerView.ViewHolder {
        AdView adView;

        AdViewHolder(View view) {
            super(view);
            // Can be null if the ad layout lacks adView. onBindViewHolder checks for that before
            // loading.
            adView = (AdView) view.findViewById(R.id.adView);
        }
    }

    /**
     * Sends a like for post_id on behalf of the signed-in user. The method returns at once and the
     * POST runs asynchronously. Neither callback touches the card, whose state the caller has
     * already changed.
     */
    private void likeEntry(String post_id, String user_id) throws JSONException {
        // With no connection, only the internet-error message is shown: no request is sent and no
        // exception is thrown, so the caller's local changes stand.
        if (Helper.isInternetAvailable(ctx)) {
            ServiceRequest sr = new ServiceRequest();
            HashMap<String, String> map = new HashMap<>();
            // Needs a signed-in user. Every caller checks Helper.getUser for null before getting
            // here.
            map.put("user_id", Helper.getUser(ctx).getUserId());
            // other_user_id is the post owner's id, passed in by the caller.
            map.put("other_user_id", user_id);
            map.put("post_id", post_id);
            // The params map is wrapped in a ServiceRequest inside an AppRequest, which gives the
            // JSON shape the endpoint receives.
            sr.setParams(map);

            AppRequest ar = new AppRequest();
            ar.setServiceRequest(sr);

            Gson gson = new Gson();
            // Goes through Gson text into org.json because AndroidNetworking takes a JSONObject
            // body. The JSONObject constructor is what can throw the declared JSONException.
            JSONObject jsonObject = new JSONObject(gson.toJson(ar));

            // Turns on the networking library's request logging before each send.
            AndroidNetworking.enableLogging();
            // POST to the like endpoint with the JSON body. Response caching is off, the response
            // comes only from the network, and IMMEDIATE priority puts it ahead of lower-priority
            // requests.
            AndroidNetworking.post("https://www.statusapp.example/yoyostatus/appapi/like_entry")
                    .addJSONObjectBody(jsonObject)
                    .doNotCacheResponse()
                    .getResponseOnlyFromNetwork()
                    .setPriority(Priority.IMMEDIATE)
                    .build()
                    .getAsOkHttpResponseAndJSONObject(new OkHttpResponseAndJSONObjectRequestListener() {
                        @Override
                        public void onResponse(okhttp3.Response okHttpResponse, JSONObject response) {
                            // Logs the response headers at warning level.
                            Log.w("HEADERS", okHttpResponse.headers().toString());
                            try {
                                // Reads success and discards it. A missing or non-integer success
                                // throws JSONException, which is caught and printed here.
                                response.getInt("success");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }

                        @Override
                        public void onError(ANError anError) {
                            // On a network or HTTP failure, logs the error body, detail and code,
                            // then shows the internet-error message. The caller's flag and count
                            // keep their new values.
                            Log.e("ERROR", anError.getErrorBody() + "");
                            Log.e("ERROR", anError.getErrorDetail());
                            Log.e("ERROR", anError.getErrorCode() + "");

                            Helper.showInternetError(ctx);
                        }
                    });
        } else {
            // No connection: the error message is shown and nothing is sent.
            Helper.showInternetError(ctx);
        }
    }

    /**
     * Unlike request. Its body carries only user_id and post_id, with no owner id.
     */
    private void unLikeEntry(String post_id) throws JSONException {
        if (Helper.isInternetAvailable(ctx)) {
            ServiceRequest sr = new ServiceRequest();
            HashMap<String, String> map = new HashMap<>();
            // Reads the signed-in user's id. The unlike handlers call this only after their null
            // check.
            map.put("user_id", Helper.getUser(ctx).getUserId());
            map.put("post_id", post_id);
            sr.setParams(map);

            AppRequest ar = new AppRequest();
            ar.setServiceRequest(sr);

            Gson gson = new Gson();
            // Serializes through Gson into a JSONObject. A JSONException here goes back to the
            // caller's try.
            JSONObject jsonObject = new JSONObject(gson.toJson(ar));

            AndroidNetworking.enableLogging();
            // POST to the unlike endpoint with the same builder settings as likeEntry.
            AndroidNetworking.post("https://www.statusapp.example/yoyostatus/appapi/unlike_entry")
                    .addJSONObjectBody(jsonObject)
                    .doNotCacheResponse()
                    .getResponseOnlyFromNetwork()
                    .setPriority(Priority.IMMEDIATE)
                    .build()
                    .getAsOkHttpResponseAndJSONObject(new OkHttpResponseAndJSONObjectRequestListener() {
                        @Override
                        public void onResponse(okhttp3.Response okHttpResponse, JSONObject response) {
                            Log.w("HEADERS", okHttpResponse.headers().toString());
                            try {
                                // The success value is read but not used. A missing key is caught
                                // and printed.
                                response.getInt("success");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }

                        @Override
                        public void onError(ANError anError) {
                            // Logs the failure details and shows the internet-error message; the
                            // unlike already shown stays shown.
                            Log.e("ERROR", anError.getErrorBody() + "");
                            Log.e("ERROR", anError.getErrorDetail());
                            Log.e("ERROR", anError.getErrorCode() + "");

                            Helper.showInternetError(ctx);
                        }
                    });
        } else {
            Helper.showInternetError(ctx);
        }
    }

    /**
     * Follow request. follower is the signed-in user and following is the target author.
     */
    private void followUser(String following_user_id) throws JSONException {
        if (Helper.isInternetAvailable(ctx)) {
            ServiceRequest sr = new ServiceRequest();
            HashMap<String, String> map = new HashMap<>();
            // Needs a signed-in user. The follow handlers check Helper.getUser before calling.
            map.put("follower", Helper.getUser(ctx).getUserId());
            // The author to follow, taken from the post's owner id.
            map.put("following", following_user_id);
            sr.setParams(map);

            AppRequest ar = new AppRequest();
            ar.setServiceRequest(sr);

            Gson gson = new Gson();
            // Builds the body as in the like helpers. A JSONException makes the caller skip its
            // button change.
            JSONObject jsonObject = new JSONObject(gson.toJson(ar));

            AndroidNetworking.enableLogging();
            // POST to the follow endpoint: network only, no cache, IMMEDIATE priority.
            AndroidNetworking.post("https://www.statusapp.example/yoyostatus/appapi/follow_user")
                    .addJSONObjectBody(jsonObject)
                    .doNotCacheResponse()
                    .getResponseOnlyFromNetwork()
                    .setPriority(Priority.IMMEDIATE)
                    .build()
                    .getAsOkHttpResponseAndJSONObject(new OkHttpResponseAndJSONObjectRequestListener() {
                        @Override
                        public void onResponse(okhttp3.Response okHttpResponse, JSONObject response) {
                            Log.w("HEADERS", okHttpResponse.headers().toString());
                            try {
                                // Reads success and ignores it. Parse errors are printed.
                                response.getInt("success");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }

                        @Override
                        public void onError(ANError anError) {
                            Log.e("ERROR", anError.getErrorBody() + "");
                            Log.e("ERROR", anError.getErrorDetail());
                            Log.e("ERROR", anError.getErrorCode() + "");

                            // On failure, shows the internet error. The button already reads
                            // Following.
                            Helper.showInternetError(ctx);
                        }
                    });
        } else {
            Helper.showInternetError(ctx);
        }
    }

    /**
     * Unfollow request. It uses the same follower and following params as followUser but goes to
     * the unfollow endpoint.
     */
    private void unFollowUser(String following_user_id) throws JSONException {
        if (Helper.isInternetAvailable(ctx)) {
            ServiceRequest sr = new ServiceRequest();
            HashMap<String, String> map = new HashMap<>();
            // follower is the signed-in user's id. The unfollow handlers check for a user first.
            map.put("follower", Helper.getUser(ctx).getUserId());
            map.put("following", following_user_id);
            sr.setParams(map);

            AppRequest ar = new AppRequest();
            ar.setServiceRequest(sr);

            Gson gson = new Gson();
            JSONObject jsonObject = new JSONObject(gson.toJson(ar));

            AndroidNetworking.enableLogging();
            // POST to the unfollow endpoint with the same builder settings as the other helpers.
            AndroidNetworking.post("https://www.statusapp.example/yoyostatus/appapi/unfollow_user")
                    .addJSONObjectBody(jsonObject)
                    .doNotCacheResponse()
                    .getResponseOnlyFromNetwork()
                    .setPriority(Priority.IMMEDIATE)
                    .build()
                    .getAsOkHttpResponseAndJSONObject(new OkHttpResponseAndJSONObjectRequestListener() {
                        @Override
                        public void onResponse(okhttp3.Response okHttpResponse, JSONObject response) {
                            Log.w("HEADERS", okHttpResponse.headers().toString());
                            try {
                                // Reads success without using it. A missing key is caught and
                                // printed.
                                response.getInt("success");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }

                        @Override
                        public void onError(ANError anError) {
                            // Logs the failure details before showing the internet-error message.
                            Log.e("ERROR", anError.getErrorBody() + "");
                            Log.e("ERROR", anError.getErrorDetail());
                            Log.e("ERROR", anError.getErrorCode() + "");

                            Helper.showInternetError(ctx);
                        }
                    });
        } else {
            // No connection: only the error message is shown, and the caller's button and flag
            // still switch.
            Helper.showInternetError(ctx);
        }
    }

}
