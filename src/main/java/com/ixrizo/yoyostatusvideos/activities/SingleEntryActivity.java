/*
 * Shows one post that arrives as JSON, and lets the user like it, open its comments, share it and
 * open the profiles of the people on it. onCreate decodes the Posts entry from the intent and
 * renders it as a video, photo or text according to its post type. It then binds the author row
 * and wires the buttons, and setupComments fills up to two comment previews. eventEntry is the
 * shared state: the like handler changes its liked flag and count in place, and the comment
 * buttons serialize it again for the next screen. Likes and unlikes post a Gson-built AppRequest
 * without waiting for the answer, while sharing a media post runs DownloadFile, which saves the
 * file to external storage and then opens a share chooser.
 */
package com.ixrizo.yoyostatusvideos.activities;

import android.animation.ValueAnimator;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.FileProvider;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.OkHttpResponseAndJSONObjectRequestListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;
import com.google.gson.Gson;
import com.ixrizo.yoyostatusvideos.R;
import com.ixrizo.yoyostatusvideos.helper.Helper;
import com.ixrizo.yoyostatusvideos.models.AppRequest;
import com.ixrizo.yoyostatusvideos.models.Comment;
import com.ixrizo.yoyostatusvideos.models.Posts;
import com.ixrizo.yoyostatusvideos.models.ServiceRequest;
import com.ixrizo.yoyostatusvideos.models.User;

import io.github.inflationx.calligraphy3.CalligraphyTypefaceSpan;
import io.github.inflationx.calligraphy3.TypefaceUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import tcking.github.com.giraffeplayer2.VideoInfo;
import tcking.github.com.giraffeplayer2.VideoView;

public class SingleEntryActivity extends AppCompatActivity {

    /**
     * The post on screen, decoded from the ENTRY extra in onCreate. Later handlers read ids and
     * names from it, and the like handler rewrites its isLiked and likecount strings in place, so
     * it always reflects this screen's local like state.
     */
    Posts eventEntry;

    Toolbar toolbar;
    ImageView image_view;
    VideoView video_view;
    TextView text_view;
    LinearLayout text_background;

    TextView comment1TextView;
    TextView comment2TextView;
    TextView likesCountTextView;
    TextView nameTextView;
    TextView viewAllCommentsTextView;

    ImageView profileImageView;

    CardView likeButton;
    CardView profileButton;
    CardView commentButton;
    CardView shareButton;
    CardView viewAllButton;
    CardView showLikesButton;

    View divider;

    ImageButton share;
    ImageView likeImageView;

    /**
     * Starts true and is cleared by onResume, which runs after onCreate, so it reads false once
     * the activity has been shown.
     */
    boolean firstTime = true;
    /**
     * Receives the short dynamic link only when the asynchronous build in onCreate succeeds. It
     * stays an empty string if the build fails or has not finished yet.
     */
    String referlink = "";
    boolean rewardadview = false;
    @Override
    protected void onResume() {
        super.onResume();
        firstTime = false;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The up arrow enabled in onCreate arrives as android.R.id.home and is treated like the
        // back key; returning true marks the item as handled so the superclass does not process it
        // again.
        if (id == android.R.id.home) {

            onBackPressed();

            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    String refercode;
    /**
     * Builds the whole screen from the ENTRY extra. setupComments has to run last because it uses
     * viewAllButton and divider, which are only looked up further down in this method; calling it
     * earlier would dereference null views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_single_entry);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // setSupportActionBar has just installed the layout's toolbar, so this returns that bar
        // and the up arrow appears on it.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        image_view = (ImageView) findViewById(R.id.image_view);
        text_view = (TextView) findViewById(R.id.text_view);
        text_background = (LinearLayout) findViewById(R.id.text_background);

        String entryJson = getIntent().getStringExtra("ENTRY");
        // Gson maps the JSON onto Posts; a missing extra gives a null entry, and every later
        // eventEntry call expects an entry to be present.
        eventEntry = new Gson().fromJson(entryJson, Posts.class);
        String action = getIntent().getStringExtra("action");

        final FirebaseDynamicLinks dynamicLinks = FirebaseDynamicLinks.getInstance();
        // The link carries refercode's value as the code query parameter. The build is
        // asynchronous, and the listener is registered with this activity, so the Tasks API drops
        // it when the activity stops; only a successful task writes referlink.
        dynamicLinks.createDynamicLink()
                .setLink(Uri.parse("https://www.sample-app.example/?code="+refercode))
                .setDomainUriPrefix("https://links.sample-app.example")
                .setAndroidParameters(
                        new DynamicLink.AndroidParameters.Builder("com.example.sampleapp")
                                .build())
                .buildShortDynamicLink()
                .addOnCompleteListener(this, new OnCompleteListener<ShortDynamicLink>() {
                    @Override
                    public void onComplete(Task<ShortDynamicLink> task) {
                        if (task.isSuccessful()) {

                            Uri shortLink = task.getResult().getShortLink();
                            Uri previewLink = task.getResult().getPreviewLink();

                            Log.d("DEV DYNAMIC LINK",shortLink.toString());
                            Log.d("DEV DYNAMIC LINK",previewLink.toString());
                            referlink = shortLink.toString();
                        }
                    }
                });

        likesCountTextView = (TextView) findViewById(R.id.text_likes);
        comment1TextView = (TextView) findViewById(R.id.text_comment1);
        comment2TextView = (TextView) findViewById(R.id.text_comment2);

        nameTextView = (TextView) findViewById(R.id.text_person_name);
        viewAllCommentsTextView = (TextView) findViewById(R.id.text_all_comments);

        // At most one of three branches renders the body, chosen by exact, case-sensitive post
        // type; any other type leaves the views as the layout defines them. Media URLs are the
        // uploads base URL followed by the entry's file name.
        if (eventEntry.getPostType().equals("video")) {
            video_view = (VideoView) findViewById(R.id.video_view);

            // A black background and fit-parent aspect ratio keep the whole frame visible. The
            // path is set before start so the player has a source when playback begins.
            video_view.getVideoInfo()
                    .setBgColor(Color.BLACK)
                    .setAspectRatio(VideoInfo.AR_ASPECT_FIT_PARENT);
            video_view.setVideoPath("https://www.media-host.example/statusapp/uploads/"+eventEntry.getFilename());
            video_view.getPlayer().start();
        } else if (eventEntry.getPostType().equals("photo")) {
            // Photos display the thumb file, while the share button downloads getFilename.
            // DiskCacheStrategy.ALL keeps both the source and the transformed image in Glide's
            // disk cache.
            Glide.with(this)
                    .load("https://www.media-host.example/statusapp/uploads/"+eventEntry.getThumbFile())
                    .apply(new RequestOptions().fitCenter().diskCacheStrategy(DiskCacheStrategy.ALL))
                    .into(image_view);
        } else if (eventEntry.getPostType().equals("text")) {
            image_view.setVisibility(View.GONE);
            text_view.setText(eventEntry.getDescription());
            // Stored colors are rewritten from the 0xff prefix to the # form that parseColor
            // reads, e.g. 0xff2196f3 becomes #2196f3. A value without that prefix reaches
            // parseColor unchanged, and parseColor throws IllegalArgumentException on text it
            // cannot parse.
            text_background.setBackgroundColor(Color.parseColor(
                    eventEntry.getBgColor().replace("0xff", "#")));
        }


        share = (ImageButton) findViewById(R.id.share);
        divider = findViewById(R.id.divider);
        likeImageView = (ImageView) findViewById(R.id.like_image_view);
        profileImageView = (ImageView) findViewById(R.id.img_profile_image_view);

        likeButton = (CardView) findViewById(R.id.but_entry_like);
        commentButton = (CardView) findViewById(R.id.but_entry_comment);
        shareButton = (CardView) findViewById(R.id.but_entry_share);
        viewAllButton = (CardView) findViewById(R.id.but_view_comments);
        profileButton = (CardView) findViewById(R.id.but_profile);
        showLikesButton = (CardView) findViewById(R.id.but_show_likes);


        // The author's avatar is center-cropped and scaled to 160 by 160 pixels, and a grey circle
        // shows until it loads.
        Glide.with(this).load("https://www.media-host.example/statusapp/uploads/"+eventEntry.getProfilePic())
                .apply(new RequestOptions().centerCrop().override(160, 160)
                        .diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.bg_circle_grey))
                .into(profileImageView);
        // The like count is held as a string in Posts; the like handler parses it back to an int
        // when it needs arithmetic.
        likesCountTextView.setText(eventEntry.getLikecount());
        nameTextView.setText(eventEntry.getFirstname()+" "+eventEntry.getLastname());
        // Both comment buttons serialize the current eventEntry, including any like change made on
        // this screen, into the same ENTRY extra format this activity reads.
        commentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String entrydata = new Gson().toJson(eventEntry);
                Intent intent = new Intent(SingleEntryActivity.this, EntryCommentsActivity.class);
                intent.putExtra("ENTRY", entrydata);
                startActivity(intent);
            }
        });

        viewAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String entrydata = new Gson().toJson(eventEntry);
                Intent intent = new Intent(SingleEntryActivity.this, EntryCommentsActivity.class);
                intent.putExtra("ENTRY", entrydata);
                startActivity(intent);
            }
        });
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Text posts share their description directly as plain text. Photos and videos are
                // downloaded first and then shared as a file by DownloadFile.
                if (eventEntry.getPostType().equals("text")){
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                    sendIntent.putExtra(Intent.EXTRA_PACKAGE_NAME, "YoYo Status");
                    String sendingMessage = eventEntry.getDescription();
                    sendIntent.putExtra(Intent.EXTRA_TEXT, sendingMessage);
                    startActivity(Intent.createChooser(sendIntent, "Share link!"));
                } else {
                    // The full file, not the thumbnail, is fetched; DownloadFile names the saved
                    // copy after the part of this URL that follows the last slash.
                    String url ="https://www.media-host.example/statusapp/uploads/"+eventEntry.getFilename();
                    new DownloadFile().execute(url);
                }
            }
        });

        profileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the fields a profile screen needs are copied from the post into a fresh
                // User, and the cover photo is set to an empty string.
                User userForIntent = new User();
                userForIntent.setFirstname(eventEntry.getFirstname());
                userForIntent.setLastname(eventEntry.getLastname());
                userForIntent.setUserId(eventEntry.getUserId());
                userForIntent.setProfilePic(eventEntry.getProfilePic());
                userForIntent.setCoverPhoto("");
                openProfile(userForIntent);
            }
        });


        // Only the exact value "1" switches to the filled icon at start; any other value keeps the
        // icon the layout defines.
        if (eventEntry.getIsLiked().equalsIgnoreCase("1")) {
            likeImageView.setImageResource(R.drawable.ic_likes);
        }
        likeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guests are sent to MainActivity instead of liking. Because of this check,
                // likeEntry and unLikeEntry below are only reached with a logged-in user, whose id
                // they read directly.
                if (Helper.getUser(SingleEntryActivity.this) == null) {
                    Intent intent = new Intent(SingleEntryActivity.this, MainActivity.class);
                    startActivity(intent);
                } else {
                    // A count that is not a plain integer throws NumberFormatException here,
                    // before any icon, count or entry state changes.
                    int likeCount = Integer.parseInt(eventEntry.getLikecount());
                    // Only "0" counts as not liked; any other value, "1" included, takes the
                    // unlike branch.
                    if (eventEntry.getIsLiked().equalsIgnoreCase("0")) {
                        ValueAnimator valueAnimator = new ValueAnimator();
                        // The post-increment passes the old value as the start and the new value
                        // as the end: with likeCount 5 this animates 5 to 6 over 100 ms and leaves
                        // likeCount at 6 for the entry update below.
                        valueAnimator.setObjectValues(likeCount++, likeCount);
                        valueAnimator.setDuration(100);
                        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                likesCountTextView.setText("" + animation.getAnimatedValue());
                            }
                        });
                        valueAnimator.start();

                        // The second startAnimation call on the same view replaces the first, so
                        // like_in is the animation that plays over the filled icon.
                        Animation animationOut = AnimationUtils.loadAnimation(SingleEntryActivity.this, R.anim.like_out);
                        likeImageView.startAnimation(animationOut);
                        likeImageView.setImageResource(R.drawable.ic_likes);
                        Animation animation = AnimationUtils.loadAnimation(SingleEntryActivity.this, R.anim.like_in);
                        likeImageView.startAnimation(animation);
                        // The request is sent after the screen has already changed, and the entry
                        // is updated whatever happens. A JSONException is only logged, and a
                        // server error shows the internet error without restoring the old count.
                        try {
                            likeEntry();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Saving the new state on eventEntry makes the next tap take the unlike
                        // branch and sends the updated count to the comments screen.
                        eventEntry.setIsLiked("1");
                        eventEntry.setLikecount((likeCount)+"");

                    } else {
                        // Here the request is built before the screen changes: if building it
                        // throws JSONException, the count, icon and entry stay as they were. With
                        // no connection, unLikeEntry only shows the error and returns normally, so
                        // the screen still changes.
                        try {
                            unLikeEntry();
                            ValueAnimator valueAnimator = new ValueAnimator();
                            // Mirror of the like case: with likeCount 6 this animates 6 to 5 and
                            // leaves likeCount at 5.
                            valueAnimator.setObjectValues(likeCount--, likeCount);
                            valueAnimator.setDuration(100);
                            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                @Override
                                public void onAnimationUpdate(ValueAnimator animation) {
                                    likesCountTextView.setText("" + animation.getAnimatedValue());
                                }
                            });
                            valueAnimator.start();
                            likeImageView.setImageResource(R.drawable.ic_like);
                            eventEntry.setIsLiked("0");
                            eventEntry.setLikecount(likeCount+"");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });

        setupComments();
    }
    /**
     * Fills the preview rows from the comments embedded in the post, according to getCommentcount.
     * Every row is made visible first and each branch hides what it does not use, so the result
     * never depends on an earlier call.
     */
    private void setupComments() {

        comment1TextView.setVisibility(View.VISIBLE);
        comment2TextView.setVisibility(View.VISIBLE);
        viewAllButton.setVisibility(View.VISIBLE);
        divider.setVisibility(View.VISIBLE);
        // The branches index getComments by this count, so they expect the list to hold at least
        // as many items as they read: one for a count of 1 and two for any count other than 0 or
        // 1.
        int commentCount = Integer.parseInt(eventEntry.getCommentcount());
        if (commentCount == 1) {
            final Comment comment1 = eventEntry.getComments().get(0);
            String name = comment1.getFirstname()+" "+comment1.getLastname();
            // Tapping the commenter's name opens that commenter's profile through openProfile,
            // built from the comment's own user fields.
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View textView) {
                    Log.d("Help","Please");
                    User userForIntent = new User();
                    userForIntent.setFirstname(comment1.getFirstname());
                    userForIntent.setLastname(comment1.getLastname());
                    userForIntent.setUserId(comment1.getUserId());
                    userForIntent.setProfilePic(comment1.getProfilePic());
                    userForIntent.setCoverPhoto("");
                    openProfile(userForIntent);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(false);
                    ds.setColor(getResources().getColor(R.color.textColor));
                }
            };
            SpannableStringBuilder builder = new SpannableStringBuilder();
            Typeface boldTypeface = TypefaceUtils.load(getAssets(), "fonts/Lato-Bold.ttf");
            CalligraphyTypefaceSpan boldSpannable = new CalligraphyTypefaceSpan(boldTypeface);
            // The text is the name, one space and the comment, and both spans below cover only the
            // name. For the name Ana Li they cover indices 0 up to 6 (end exclusive), which leaves
            // the space and the comment unstyled.
            builder.append(name)
                    .append(" "+comment1.getCommentText());
            builder.setSpan(boldSpannable,0,name.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            builder.setSpan(clickableSpan,0,name.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            comment1TextView.setText(builder, TextView.BufferType.SPANNABLE);
            // Without LinkMovementMethod the ClickableSpan would render but never receive taps.
            comment1TextView.setMovementMethod(LinkMovementMethod.getInstance());
            // One comment needs neither the second row nor the view-all button.
            comment2TextView.setVisibility(View.GONE);
            viewAllButton.setVisibility(View.GONE);

        } else if (commentCount == 2) {
            // Exactly two comments: both rows are filled the same way, and view-all is hidden
            // because nothing more remains to show.
            final Comment comment1 = eventEntry.getComments().get(0);
            final Comment comment2 = eventEntry.getComments().get(1);
            String name = comment1.getFirstname()+" "+comment1.getLastname();

            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View textView) {
                    Log.d("Help","Please");
                    User userForIntent = new User();
                    userForIntent.setFirstname(comment1.getFirstname());
                    userForIntent.setLastname(comment1.getLastname());
                    userForIntent.setUserId(comment1.getUserId());
                    userForIntent.setProfilePic(comment1.getProfilePic());
                    userForIntent.setCoverPhoto("");
                    openProfile(userForIntent);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(false);
                    ds.setColor(getResources().getColor(R.color.textColor));
                }
            };
            SpannableStringBuilder builder = new SpannableStringBuilder();
            Typeface boldTypeface = TypefaceUtils.load(getAssets(), "fonts/Lato-Bold.ttf");
            CalligraphyTypefaceSpan boldSpannable = new CalligraphyTypefaceSpan(boldTypeface);
            builder.append(name)
                    .append(" "+comment1.getCommentText());
            builder.setSpan(boldSpannable,0,name.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            builder.setSpan(clickableSpan,0,name.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            comment1TextView.setText(builder, TextView.BufferType.SPANNABLE);
            comment1TextView.setMovementMethod(LinkMovementMethod.getInstance());

            // The second row gets its own spans, because span objects attached to one text are not
            // shared with another.
            String name2 = comment2.getFirstname()+" "+comment2.getLastname();

            ClickableSpan clickableSpan2 = new ClickableSpan() {
                @Override
                public void onClick(View textView) {
                    Log.d("Help","Please");
                    User userForIntent = new User();
                    userForIntent.setFirstname(comment2.getFirstname());
                    userForIntent.setLastname(comment2.getLastname());
                    userForIntent.setUserId(comment2.getUserId());
                    userForIntent.setProfilePic(comment2.getProfilePic());
                    userForIntent.setCoverPhoto("");
                    openProfile(userForIntent);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(false);
                    ds.setColor(getResources().getColor(R.color.textColor));
                }
            };
            SpannableStringBuilder builder2 = new SpannableStringBuilder();
            Typeface boldTypeface2 = TypefaceUtils.load(getAssets(), "fonts/Lato-Bold.ttf");
            CalligraphyTypefaceSpan boldSpannable2 = new CalligraphyTypefaceSpan(boldTypeface2);
            builder2.append(name2)
                    .append(" "+comment2.getCommentText());
            builder2.setSpan(boldSpannable2,0,name2.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            builder2.setSpan(clickableSpan2,0,name2.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            comment2TextView.setText(builder2, TextView.BufferType.SPANNABLE);
            comment2TextView.setMovementMethod(LinkMovementMethod.getInstance());
            viewAllButton.setVisibility(View.GONE);
        } else if (commentCount == 0) {
            comment1TextView.setVisibility(View.GONE);
            comment2TextView.setVisibility(View.GONE);
            viewAllButton.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        } else {
            // Any other count, such as 5, shows the first two comments and leaves view-all
            // visible.
            final Comment comment1 = eventEntry.getComments().get(0);
            final Comment comment2 = eventEntry.getComments().get(1);
            String name = comment1.getFirstname()+" "+comment1.getLastname();
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View textView) {
                    Log.d("Help","Please");
                    User userForIntent = new User();
                    userForIntent.setFirstname(comment1.getFirstname());
                    userForIntent.setLastname(comment1.getLastname());
                    userForIntent.setUserId(comment1.getUserId());
                    userForIntent.setProfilePic(comment1.getProfilePic());
                    userForIntent.setCoverPhoto("");
                    openProfile(userForIntent);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(false);
                    ds.setColor(getResources().getColor(R.color.textColor));
                }
            };
            SpannableStringBuilder builder = new SpannableStringBuilder();
            Typeface boldTypeface = TypefaceUtils.load(getAssets(), "fonts/Lato-Bold.ttf");
            CalligraphyTypefaceSpan boldSpannable = new CalligraphyTypefaceSpan(boldTypeface);
            builder.append(name)
                    .append(" "+comment1.getCommentText());
            builder.setSpan(boldSpannable,0,name.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            builder.setSpan(clickableSpan,0,name.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            comment1TextView.setText(builder, TextView.BufferType.SPANNABLE);
            comment1TextView.setMovementMethod(LinkMovementMethod.getInstance());

            String name2 = comment2.getFirstname()+" "+comment2.getLastname();
            ClickableSpan clickableSpan2 = new ClickableSpan() {
                @Override
                public void onClick(View textView) {
                    Log.d("Help","Please");
                    User userForIntent = new User();
                    userForIntent.setFirstname(comment2.getFirstname());
                    userForIntent.setLastname(comment2.getLastname());
                    userForIntent.setUserId(comment2.getUserId());
                    userForIntent.setProfilePic(comment2.getProfilePic());
                    userForIntent.setCoverPhoto("");
                    openProfile(userForIntent);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(false);
                    ds.setColor(getResources().getColor(R.color.textColor));
                }
            };
            SpannableStringBuilder builder2 = new SpannableStringBuilder();
            Typeface boldTypeface2 = TypefaceUtils.load(getAssets(), "fonts/Lato-Bold.ttf");
            CalligraphyTypefaceSpan boldSpannable2 = new CalligraphyTypefaceSpan(boldTypeface2);
            builder2.append(name2)
                    .append(" "+comment2.getCommentText());
            builder2.setSpan(boldSpannable2,0,name2.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            builder2.setSpan(clickableSpan2,0,name2.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            comment2TextView.setText(builder2, TextView.BufferType.SPANNABLE);
            comment2TextView.setMovementMethod(LinkMovementMethod.getInstance());

            // commentCount fills the format argument of view_all_comments, so five comments pass 5
            // into that string.
            viewAllCommentsTextView.setText(getString(R.string.view_all_comments, commentCount));
        }
    }
    // Our own id opens MyProfileActivity, any other id UserProfileActivity; a guest has no own id.
    private void openProfile(User user) {
        String myId = Helper.getUser(this) == null ? "" : Helper.getUser(this).getUserId();
        Intent intent = new Intent(this, user.getUserId().equals(myId) ? MyProfileActivity.class : UserProfileActivity.class);
        // The User travels to either profile screen as Gson JSON in the USER extra.
        intent.putExtra("USER", new Gson().toJson(user));
        startActivity(intent);
    }
    /**
     * Sends a like for eventEntry as the logged-in user, with the post's author as other_user_id.
     * The caller must ensure a user is logged in, because getUser is dereferenced directly.
     */
    private void likeEntry() throws JSONException {

        // Without a connection nothing is sent and only the internet error is shown, and the
        // caller's screen change is left in place.
        if (Helper.isInternetAvailable(this)) {
            ServiceRequest serviceRequest = new ServiceRequest();
            HashMap<String, String> params = new HashMap<>();
            params.put("user_id", Helper.getUser(this).getUserId()); //Logged in user's ID
            params.put("other_user_id", eventEntry.getUserId());
            params.put("post_id", eventEntry.getPostId());


            serviceRequest.setParams(params);
            AppRequest appRequest = new AppRequest();
            appRequest.setServiceRequest(serviceRequest);
            Gson gson = new Gson();
            String appRequestJson = gson.toJson(appRequest);
            // Gson's JSON is parsed again into the JSONObject the networking library takes; this
            // constructor is where the declared JSONException can come from.
            JSONObject appRequestJsonObject = new JSONObject(appRequestJson);
            AndroidNetworking.enableLogging();
            // Skipping the cache and using IMMEDIATE priority makes every tap reach the network.
            // The call is asynchronous, so this method returns before the server answers.
            AndroidNetworking.post("https://www.media-host.example/statusapp/appapi/like_entry")
                    .addJSONObjectBody(appRequestJsonObject)
                    .doNotCacheResponse()
                    .getResponseOnlyFromNetwork()
                    .setPriority(Priority.IMMEDIATE)
                    .build()
                    .getAsOkHttpResponseAndJSONObject(new OkHttpResponseAndJSONObjectRequestListener() {
                        @Override
                        public void onResponse(Response response, JSONObject responseJSON) {
                            Log.w("HEADERS", response.headers().toString());
                            try {
                                // A reply without a success key only logs the JSONException;
                                // otherwise the value is read and nothing else happens.
                                int success = responseJSON.getInt("success");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(ANError anError) {
                            Log.e("ERROR", anError.getErrorBody() + "");
                            Log.e("ERROR", anError.getErrorDetail());
                            Log.e("ERROR", anError.getErrorCode() + "");
                            Helper.showInternetError(SingleEntryActivity.this);
                        }
                    });
        } else {
            Helper.showInternetError(this);
        }
    }
    /**
     * Same flow as likeEntry but against unlike_entry, and the params carry only user_id and
     * post_id.
     */
    private void unLikeEntry() throws JSONException {
        if (Helper.isInternetAvailable(this)) {
            ServiceRequest serviceRequest = new ServiceRequest();
            HashMap<String, String> params = new HashMap<>();
            params.put("user_id", Helper.getUser(this).getUserId()); //Logged in user's ID
            params.put("post_id", eventEntry.getPostId());
            serviceRequest.setParams(params);
            AppRequest appRequest = new AppRequest();
            appRequest.setServiceRequest(serviceRequest);
            Gson gson = new Gson();
            String appRequestJson = gson.toJson(appRequest);
            JSONObject appRequestJsonObject = new JSONObject(appRequestJson);
            AndroidNetworking.enableLogging();
            AndroidNetworking.post("https://www.media-host.example/statusapp/appapi/unlike_entry")
                    .addJSONObjectBody(appRequestJsonObject)
                    .doNotCacheResponse()
                    .getResponseOnlyFromNetwork()
                    .setPriority(Priority.IMMEDIATE)
                    .build()
                    .getAsOkHttpResponseAndJSONObject(new OkHttpResponseAndJSONObjectRequestListener() {
                        @Override
                        public void onResponse(Response response, JSONObject responseJSON) {
                            Log.w("HEADERS", response.headers().toString());
                            try {
                                int success = responseJSON.getInt("success");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(ANError anError) {
                            Log.e("ERROR", anError.getErrorBody() + "");
                            Log.e("ERROR", anError.getErrorDetail());
                            Log.e("ERROR", anError.getErrorCode() + "");
                            Helper.showInternetError(SingleEntryActivity.this);
                        }
                    });
        } else {
            Helper.showInternetError(this);
        }
    }


    /**
     * Records an activity of the given act_type for this post. Unlike the like calls, it holds a
     * progress dialog open until the server answers and leaves the request priority at the library
     * default.
     */
    private void addActivity(String actType) throws JSONException {
        if (Helper.isInternetAvailable(this)) {
            // The dialog opens only when a request is about to be sent; the offline branch shows
            // its error without one.
            Helper.showProgressDialog(this);
            ServiceRequest serviceRequest = new ServiceRequest();
            HashMap<String, String> params = new HashMap<>();
            params.put("post_id", eventEntry.getPostId());
            params.put("user_id", Helper.getUser(this).getUserId());
            params.put("act_type", actType);

            serviceRequest.setParams(params);
            AppRequest appRequest = new AppRequest();
            appRequest.setServiceRequest(serviceRequest);
            Gson gson = new Gson();
            String appRequestJson = gson.toJson(appRequest);
            JSONObject appRequestJsonObject = new JSONObject(appRequestJson);
            AndroidNetworking.enableLogging();
            AndroidNetworking.post("https://www.media-host.example/statusapp/appapi/add_activity")
                    .addJSONObjectBody(appRequestJsonObject)
                    .doNotCacheResponse()
                    .getResponseOnlyFromNetwork()
                    .build()
                    .getAsOkHttpResponseAndJSONObject(new OkHttpResponseAndJSONObjectRequestListener() {
                        @Override
                        public void onResponse(Response response, JSONObject responseJSON) {
                            Log.w("HEADERS", response.headers().toString());
                            try {
                                int success = responseJSON.getInt("success");
                                // Both outcomes hide the dialog; a success value other than 1 also
                                // shows the generic error alert.
                                if (success==1) {
                                    Helper.hideProgressDialog();
                                } else {
                                    Helper.hideProgressDialog();
                                    Helper.showErrorAlertWithMessage(getString(R.string.error), SingleEntryActivity.this);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(ANError anError) {
                            // A failed request first closes the progress dialog, then shows the
                            // internet error.
                            Helper.hideProgressDialog();
                            Helper.showInternetError(SingleEntryActivity.this);
                            Log.e("ERROR", anError.getErrorBody() + "");
                            Log.e("ERROR", anError.getErrorDetail());
                            Log.e("ERROR", anError.getErrorCode() + "");
                        }
                    });
        } else {
            Helper.showInternetError(this);
        }
    }


    /**
     * Downloads one media file on a background thread behind a horizontal progress dialog, saves
     * it under YoYoVideos on external storage with a timestamp prefix, and then opens a share
     * chooser for it. A new instance is created on each share tap, because an AsyncTask runs only
     * once.
     */
    private class DownloadFile extends AsyncTask<String, String, String> {

        private String folder;
        private String fileName;
        private boolean isDownloaded;
        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Built on the UI thread before the download starts, and not cancelable, so the user
            // waits until onPostExecute dismisses it.
            progressDialog = new ProgressDialog(SingleEntryActivity.this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(false);
            progressDialog.show();

        }

        @Override
        protected String doInBackground(String... f_url) {
            int count;
            InputStream input = null;
            OutputStream output = null;
            try {
                URL url = new URL(f_url[0]);
                // This connection only supplies the content length; the bytes are read through a
                // second stream that url.openStream opens below.
                URLConnection connection = url.openConnection();
                connection.connect();

                // Get file length
                int lenghtOfFile = connection.getContentLength();

                // input stream to read file - with 8k buffer
                input = new BufferedInputStream(url.openStream(), 8192);
                // The yyyy.MM.dd.HH.mm.ss prefix keeps repeated downloads of one file apart unless
                // two fall in the same second, e.g. clip.mp4 is saved as the timestamp, an
                // underscore, then clip.mp4.
                String timeStamp = new SimpleDateFormat("yyyy.MM.dd.HH.mm.ss").format(new Date());

                String filename = f_url[0].substring(f_url[0].lastIndexOf('/') + 1,f_url[0].length());
                fileName = timeStamp+"_"+filename;
                // The folder string ends with a separator, so folder + fileName is the full path
                // used for both writing and returning.
                folder =  Environment.getExternalStorageDirectory() + File.separator + "YoYoVideos/";

                // Create the download folder if it does not exist
                File directory = new File(folder);

                if (!directory.exists()) {
                    // If the folder cannot be created, the FileOutputStream below throws and the
                    // failure path runs.
                    directory.mkdirs();
                }

                // Output stream to write file
                output = new FileOutputStream(folder + fileName);

                // The file is copied in 1 KB chunks until read returns -1 at end of stream.
                byte data[] = new byte[1024];

                long total = 0;

                while ((count = input.read(data)) != -1) {
                    total += count;
                    // publishing the progress....
                    // After this onProgressUpdate will be called
                    // A server that sends no content length (-1) leaves the bar as it is.
                    if (lenghtOfFile > 0) {
                        // total is a long, so total * 100 does not overflow for large files; 512
                        // of 2048 bytes gives 25.
                        publishProgress("" + (int) ((total * 100) / lenghtOfFile));

                        Log.d("YOYOVIDEO","Progress: "+(int) ((total * 100) / lenghtOfFile));
                    }
                    // writing data to file
                    output.write(data, 0, count);
                }
                // flushing output
                output.flush();
                // closing streams
                output.close();
                input.close();
                // This path is what onPostExecute checks and shares.
                return folder + fileName;

            } catch (Exception e) {
                Log.e("Error: ", e.getMessage() + "");
                // The success path closes its own streams; here those opened before the failure.
                try {
                    if (output != null) output.close();
                    if (input != null) input.close();
                } catch (Exception ignored) {
                }
            }

            // Reached only when an exception was caught. onPostExecute receives this text in place
            // of a path and shows it instead of sharing.
            return "Something went wrong";
        }
        /**
         * Runs on the UI thread with the percentage string sent by publishProgress; the dialog's
         * default maximum of 100 matches that scale.
         */
        @Override
        protected void onProgressUpdate(String... progress) {
            // setting progress percentage
            progressDialog.setProgress(Integer.parseInt(progress[0]));

        }

        @Override
        protected void onPostExecute(String message) {
            // dismiss the dialog after the file was downloaded
            progressDialog.dismiss();

            // message is either the saved file path returned by doInBackground or the fallback
            // text on failure, which is shown and not shared.
            if (!new File(message).isFile()) {
                Helper.showErrorAlertWithMessage(message, SingleEntryActivity.this);
                return;
            }
            Uri uri;
            // Before Android N a file URI is shared directly. From N on, exposing a file URI to
            // another app throws, so a content URI is built through FileProvider, whose authority
            // has to match a provider declared in the manifest.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                uri = Uri.fromFile(new File(message));
            } else {
                uri = FileProvider.getUriForFile(SingleEntryActivity.this, "com.ixrizo.yoyostatusvideos.fileprovider", new File(message));
            }

            Intent intent = new Intent(Intent.ACTION_SEND);
            // Gives the app the user picks permission to read the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            // This text goes out as the message body next to the file, under a fixed subject.
            String shareText = "** \n... \n\n"+"*Latest Status Songs @ YOYOSTATUS. Dowload here: https://short-links.example/app";
            // set the type
            intent.setType("*/*");

            // add the message
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.putExtra(Intent.EXTRA_SUBJECT,"test");
            intent.putExtra(Intent.EXTRA_TEXT,shareText);
            // The chooser lets the user pick any app that accepts the wildcard type set above.
            startActivity(Intent.createChooser(intent, "Share video using"));
        }

    }

}
