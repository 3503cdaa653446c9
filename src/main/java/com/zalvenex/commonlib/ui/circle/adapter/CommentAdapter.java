/*
 * Binds a list of Comment objects to list rows, showing an avatar, a relative time, a user name
 * and text for each row. The list is held in one field: setComments replaces it, add appends to it
 * and addComment puts a comment in front, and each one then calls notifyDataSetChanged. getView
 * reuses rows through a ViewHolder kept in the view tag, and ViewHolder.reset reads the comment at
 * the row's position from that shared list. Comments flagged as temp take their display fields
 * from their own temp getters, others take them from the publisher, and only non-temp avatars open
 * a profile screen on tap.
 */
package com.zalvenex.commonlib.ui.circle.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvenex.commonlib.R;
import com.zalvenex.commonlib.datamodel.BBUser;
import com.zalvenex.commonlib.datamodel.Comment;
import com.zalvenex.commonlib.ui.ActivityCommon;
import com.zalvenex.commonlib.ui.ActivityDriverDetail;
import com.zalvenex.commonlib.ui.BenbenApplication;
import com.zalvenex.commonlib.ui.BenbenBaseActivity;
import com.zalvenex.commonlib.ui.widget.KeyTextView;
import com.zalvenex.commonlib.util.DateUtil;
import com.zalvenex.commonlib.util.Globalhelp;
import com.zalvenex.commonlib.util.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class CommentAdapter extends BaseAdapter {

    public interface CommentListener {
        void onSelectComment(Comment mIhyComment);
    }

    /**
     * Used for inflating rows, for dp conversion and for launching screens; the avatar click casts
     * it to BenbenBaseActivity, so taps need it to be one.
     */
    private Context context;

    /**
     * Null until setComments, add or addComment is called; getCount reports 0 while it is null.
     */
    private List<Comment> comments;

    private CommentListener commentListener;

    public CommentListener getCommentListener() {
        return commentListener;
    }

    public void setCommentListener(CommentListener commentListener) {
        this.commentListener = commentListener;
    }

    public CommentAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return comments != null ? comments.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            // A new row is inflated only when no recycled view is offered, and its holder is
            // stored as the tag so later calls skip the findViewById lookups.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_comment_layout, null);
            holder = new ViewHolder();
            holder.bindView(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Runs for new and recycled rows alike, so every field a row shows is set again here.
        holder.reset(position);
        return convertView;
    }

    public List<Comment> getComments() {
        // When no list is set yet, a fresh empty list is returned that the adapter does not keep,
        // so changes to it never reach the rows.
        return comments != null ? comments : new ArrayList<>();
    }

    public void setComments(List<Comment> comments) {
        // The caller's list itself is kept, not a copy, so later add and addComment calls change
        // that same list.
        this.comments = comments;
        notifyDataSetChanged();
    }


    public void add(List<Comment> comments) {
        if (comments != null) {
            if (this.comments == null) {
                this.comments = new ArrayList<Comment>();
            }
            // Appends after the existing comments; a null argument leaves the list as it is but
            // still refreshes.
            this.comments.addAll(comments);
        }

        notifyDataSetChanged();
    }

    public void addComment(Comment ihyComment) {
        if (comments == null) {
            comments = new ArrayList<Comment>();
        }
        // Index 0 puts the new comment at the top of the list.
        comments.add(0, ihyComment);
        notifyDataSetChanged();
    }


    class ViewHolder {

        public KeyTextView tv_descripe;
        public TextView tv_daybefore;
        public TextView tv_username;
        public View convertView;
        public ImageView imgAvater;


        private void bindView(View convertView) {
            tv_username = (TextView) convertView.findViewById(R.id.tv_username);
            tv_descripe = (KeyTextView) convertView.findViewById(R.id.tv_descripe);
            tv_daybefore = (TextView) convertView.findViewById(R.id.tv_daybefore);
            imgAvater = (ImageView) convertView.findViewById(R.id.img_commenter);
            this.convertView = convertView;
        }

        public void reset(int position) {
            // position must lie within the size getCount reported; the comment and publisher are
            // final so the click listener below can use them.
            final Comment comment = comments.get(position);
            final BBUser bbUser = comment.getPublisher();
            // A non-temp comment needs a non-null publisher, which is read for its icon, name,
            // role and id.
            if (!comment.isTemp()) {
                if (bbUser.getIcon() != null) {
                    // The thumbnail is requested at 45dp square, converted to pixels for this
                    // screen.
                    Globalhelp.loadImgNew(imgAvater, bbUser.getIcon().getThumbnailUrl(false, ScreenUtils.dip2px(context,45),
                            ScreenUtils.dip2px(context,45)));
                } else {
                    imgAvater.setImageResource(R.drawable.head_default);
                }
                tv_daybefore.setText(DateUtil.getRecentDate(comment.getCreatedAt()));
                tv_username.setText(bbUser.getName());
                // Both branches fill the text view in the order recycle, addStr, show.
                tv_descripe.recycle();
                tv_descripe.addStr(comment.getContent());
                tv_descripe.show();
            } else {
                // A null or empty icon falls back to the default head image.
                if (TextUtils.isEmpty(comment.getUserIcon())) {
                    imgAvater.setImageResource(R.drawable.head_default);
                } else {
                    Globalhelp.loadImgNew(imgAvater, comment.getUserIcon());
                }
                tv_daybefore.setText(DateUtil.getRecentDate(comment.getTempDate()));
                tv_username.setText(comment.getTempNick());
                tv_descripe.recycle();
                tv_descripe.addStr(comment.getTempContent());
                tv_descripe.show();
            }
            // A new listener is set on each bind, replacing the one left from the row's previous
            // comment.
            imgAvater.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    // For temp comments the intent is built but no screen is started.
                    if (!comment.isTemp()) {
                        // A publisher whose role is 500 opens ActivityDriverDetail with its id,
                        // and driver_lc is false when the running client type is AppDriver and
                        // true otherwise. Any other role opens ActivityCommon with follow type 8
                        // and the id of the publisher's MyLc, which must be non-null.
                        if (bbUser.getRole() == 500) {
                            intent.setClass(context, ActivityDriverDetail.class);
                            //传递好友Id
                            intent.putExtra("driverId", bbUser.getObjectId());
                            if (BenbenApplication.getInstance().getClientType() == BenbenApplication.clientType.AppDriver){
                                intent.putExtra("driver_lc", false);
                            }
                            else {
                                intent.putExtra("driver_lc", true);
                            }
                        } else {
                            intent.setClass(context, ActivityCommon.class);
                            intent.putExtra("driver_follow_type", String.valueOf(8));
                            intent.putExtra("activity_param", new boolean[]{false, true});
                            intent.putExtra("lcId", bbUser.getMyLc().getObjectId());
                        }
                        ((BenbenBaseActivity) context).activityInNew(intent);
                    }
                }
            });
        }
    }
}
