/*
 * Renders a chat conversation as a list with two row layouts: messages flagged as from me use the
 * send layout, and all others use the receive layout. getView picks or reuses a row and shows a
 * time header based on the gap to the previous message. It then fills in the sender's name and
 * avatar and binds text (type 1), image (type 2) or voice (type 3) content, plus the send state
 * for own messages. Voice rows share one AudioPlayer instance, and each message's play flag drives
 * the animation. Every player callback redraws the list, and resend taps are passed out through
 * ResendListener.
 */
package com.elretra.manager.teachermodule.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.k12cloud.k12photopicker.ui.PhotoPagerActivity;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.elretra.manager.commonmodule.utils.Utils;
import com.elretra.manager.commonmodule.widget.AudioProgressView;
import com.elretra.manager.commonmodule.widget.AudioProgressViewRight;
import com.elretra.manager.teachermodule.R;
import com.elretra.manager.parentmodule.utils.ParentUtils;
import com.elretra.manager.teachermodule.player.AudioPlayer;
import com.elretra.manager.teachermodule.response.SocketMsgModel;
import com.elretra.manager.teachermodule.utils.ImChatUtils;
import com.elretra.manager.teachermodule.utils.TeacherUtils;

import java.util.ArrayList;
import java.util.List;

public class ChatMessageAdapter extends BaseAdapter {

    private Context context;
    private List<SocketMsgModel> messages;
    /**
     * myName, myAvatar and mySex are read from the stored login details once, in the constructor,
     * and used as the header of every own message; mySex is the sex value turned into a String by
     * concatenation with an empty string.
     */
    private String myName;
    private String myAvatar;
    private String mySex;

    /**
     * Index of the voice message last started by a tap, -1 until the first tap; the next tap uses
     * it to clear that message's play flag before starting another one.
     */
    private int playingPosition = -1;

    private ResendListener resendListener;

    public void setResendListener(ResendListener resendListener) {
        this.resendListener = resendListener;
    }

    /**
     * The messages list is kept by reference, so a caller that changes it must call
     * notifyDataSetChanged for the rows to follow.
     */
    public ChatMessageAdapter(List<SocketMsgModel> messages, Context context) {
        this.messages = messages;
        this.context = context;
        myName = TeacherUtils.getLoginInfo(context).getDetails().getName();
        myAvatar = TeacherUtils.getLoginInfo(context).getDetails().getAvatar();
        mySex = TeacherUtils.getLoginInfo(context).getDetails().getSex() + "";
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Two types matching getItemViewType, 0 for own messages and 1 for received ones, so the
        // list only hands back a recycled row inflated from the same layout.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        SocketMsgModel msg = messages.get(position);
        if (msg.is_frome_me()) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final SocketMsgModel model = messages.get(position);
        boolean isFromMe = model.is_frome_me();
        ViewHolder holder = null;
        View v = null;
        // Because recycling respects the view type, a reused convertView's holder always has
        // isMine equal to isFromMe for this message.
        if (convertView == null) {
            holder = new ViewHolder();
            if (isFromMe) {
                v = LayoutInflater.from(context).inflate(R.layout.item_t_chat_send_layout, null);
                holder.isMine = true;
            } else {
                holder.isMine = false;
                v = LayoutInflater.from(context).inflate(R.layout.item_t_chat_rec_layout, null);
            }
            initViews(holder, v);
            v.setTag(holder);
        } else {
            v = convertView;
            holder = (ViewHolder) v.getTag();
        }
        // the time is shown for the first message and after a gap of more than one minute
        if (position > 0) {
            if (!TextUtils.isEmpty(model.getMsg_created()) && !TextUtils.isEmpty(messages.get(position - 1).getMsg_created())) {
                // msg_created holds millisecond timestamps as strings; for example 1000000 and
                // 1061000 differ by 61000, more than 60000, so the header shows, and dividing by
                // 1000 gives seconds for formatChatTime. A non-numeric value makes parseLong
                // throw.
                if (Long.parseLong(model.getMsg_created()) - Long.parseLong(messages.get(position - 1).getMsg_created()) > 60 * 1000) {
                    holder.dateView.setVisibility(View.VISIBLE);
                    holder.dateView.setText(TeacherUtils.formatChatTime(Long.parseLong(model.getMsg_created()) / 1000));
                } else {
                    holder.dateView.setVisibility(View.GONE);
                }

            } else {
                holder.dateView.setVisibility(View.GONE);
            }
        } else if (!TextUtils.isEmpty(model.getMsg_created())) {
            holder.dateView.setVisibility(View.VISIBLE);
            holder.dateView.setText(TeacherUtils.formatChatTime(Long.parseLong(model.getMsg_created()) / 1000));
        } else {
            holder.dateView.setVisibility(View.GONE);
        }


        bindSenderInfo(holder, model);

        final int msgType = model.getMsg_type();
        // Each branch hides the views of the other content types, since a recycled row may have
        // shown a different type before; a type other than 1, 2 or 3 leaves the content views as
        // the recycled row had them.
        switch (msgType) {
            case 1:

                holder.textView.setVisibility(View.VISIBLE);
                holder.imageView.setVisibility(View.GONE);

                // rightVoiceView is filled only in own-row holders and leftVoiceView only in
                // received-row holders, so each branch touches just its own side.
                if (holder.isMine) {
                    holder.rightVoiceView.setVisibility(View.GONE);
                } else {
                    holder.leftVoiceView.setVisibility(View.GONE);
                    holder.voiceTipView.setVisibility(View.GONE);
                }

                holder.textView.setText(model.getContent());

                bindResendStatus(holder, model, position, msgType);
                break;
            case 2:
                holder.textView.setVisibility(View.GONE);
                holder.imageView.setVisibility(View.VISIBLE);

                if (holder.isMine) {
                    holder.rightVoiceView.setVisibility(View.GONE);
                } else {
                    holder.leftVoiceView.setVisibility(View.GONE);
                    holder.voiceTipView.setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(model.getContent())) {

                    // The image URL is requested for the view's current width and height and
                    // loaded through a controller built by TeacherUtils; an empty content string
                    // leaves the previous image in place.
                    holder.imageView.setController(TeacherUtils.buildImageController(Uri.parse(Utils.getImageUrl(context, model.getContent(), holder.imageView.getWidth(), holder.imageView.getHeight(), Utils.IMGTYPE.WH)))
                    );
                }
                // A tap opens the photo pager with just this message's image.
                holder.imageView.setOnClickListener(new ImageClickListener(model.getContent()));

                bindResendStatus(holder, model, position, msgType);


                break;
            case 3:
                holder.textView.setVisibility(View.GONE);
                holder.imageView.setVisibility(View.GONE);

                if (holder.isMine) {

                    holder.rightVoiceView.setVisibility(View.VISIBLE);

                    holder.rightVoiceView.setAudioLength(model.getVoice_length());
                    if (messages.get(position).isPlay()) {
                        holder.rightVoiceView.setStartAnim(true);
                    } else {
                        holder.rightVoiceView.setStartAnim(false);
                    }
                    holder.rightVoiceView.setStartAnim(messages.get(position).isPlay());
                    // A tap clears the play flag of the previously started message, records this
                    // position, then loads this message's voice URL into the shared AudioPlayer
                    // and plays it. The callbacks set this message's play flag and call
                    // notifyDataSetChanged, so the animation follows onStart, onStop and onError.
                    holder.rightVoiceView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (playingPosition >= 0) {
                                messages.get(playingPosition).setIsPlay(false);
                            }
                            playingPosition = position;
                            AudioPlayer.getInstance().load(context, Utils.getVoiceUrl(context, model.getContent()), true).setListener(new AudioPlayer.PlayListener() {
                                @Override
                                public void onStop() {
                                    messages.get(position).setIsPlay(false);
                                    notifyDataSetChanged();
                                }

                                @Override
                                public void onStart() {
                                    messages.get(position).setIsPlay(true);
                                    notifyDataSetChanged();
                                }

                                @Override
                                public void onError(String str) {
                                    messages.get(position).setIsPlay(false);
                                    notifyDataSetChanged();
                                }
                            }).play();
                        }
                    });
                } else {

                    holder.leftVoiceView.setVisibility(View.VISIBLE);
                    holder.voiceTipView.setVisibility(View.GONE);

                    holder.leftVoiceView.setAudioLength(model.getVoice_length());
                    if (messages.get(position).isPlay()) {
                        holder.leftVoiceView.setStartAnim(true);
                    } else {
                        holder.leftVoiceView.setStartAnim(false);
                    }

                    // voiceTipView marks a received voice message that has not been read yet.
                    if (messages.get(position).is_read()) {
                        holder.voiceTipView.setVisibility(View.GONE);
                    } else {
                        holder.voiceTipView.setVisibility(View.VISIBLE);
                    }

                    holder.leftVoiceView.setStartAnim(messages.get(position).isPlay());
                    holder.leftVoiceView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (playingPosition >= 0) {
                                messages.get(playingPosition).setIsPlay(false);
                            }
                            playingPosition = position;


                            AudioPlayer.getInstance().load(context, Utils.getVoiceUrl(context, model.getContent()), true).setListener(new AudioPlayer.PlayListener() {
                                @Override
                                public void onStop() {
                                    messages.get(position).setIsPlay(false);
                                    notifyDataSetChanged();
                                }

                                @Override
                                public void onStart() {
                                    // the first playback marks a received voice message as read
                                    if(!messages.get(position).is_read()){
                                        messages.get(position).setIs_read(true);
                                        // The local flag is set before reporting the read with the
                                        // message id, so later starts of the same message skip
                                        // this call.
                                        ImChatUtils.markVoiceRead(context,
                                                messages.get(position).getMsg_id()
                                        );
                                    }
                                    messages.get(position).setIsPlay(true);
                                    notifyDataSetChanged();
                                }

                                @Override
                                public void onError(String str) {
                                    messages.get(position).setIsPlay(false);
                                    notifyDataSetChanged();
                                }
                            }).play();
                        }
                    });
                }

                bindResendStatus(holder, model, position, msgType);

                break;
        }

        return v;
    }

    /**
     * Own rows use the cached login name, sex and avatar. Received rows add the identity name for
     * a nonzero parent type after the sender's name; with parent_type 0 the name alone is shown.
     */
    private void bindSenderInfo(ViewHolder holder, SocketMsgModel model) {
        if (holder.isMine) {
            holder.nameView.setText(myName);
            TeacherUtils.showAvatar(context, myName, mySex, holder.avatarView, myAvatar);
        } else {
            if (model.getParent_type() != 0) {
                holder.nameView.setText(model.getName() + ParentUtils.getIdentityName(model.getParent_type()));
            } else {
                holder.nameView.setText(model.getName());
            }
            TeacherUtils.showAvatar(context, model.getName(), model.getSex(), holder.avatarView, model.getAvatar());
        }
    }

    /**
     * Only own rows carry send-state views. A msg_send_success of 0 shows the progress bar, and
     * any other value hides the bar, the resend icon and the failure text. An is_resend of 1 then
     * shows the resend icon and a failure text chosen by message type, and a tap on the icon is
     * routed to the ResendListener with this position.
     */
    private void bindResendStatus(final ViewHolder holder, SocketMsgModel model, final int position, int msgType) {
        if (holder.isMine) {

            if (model.getMsg_send_success() == 0) {
                holder.progressBar.setVisibility(View.VISIBLE);
            } else {
                holder.progressBar.setVisibility(View.GONE);
                holder.sendStatusView.setVisibility(View.GONE);
                holder.sendFailView.setVisibility(View.GONE);
            }

            if (model.getIs_resend() == 1) {
                holder.sendStatusView.setVisibility(View.VISIBLE);
                holder.sendFailView.setVisibility(View.VISIBLE);
                switch (msgType) {
                    case 1:
                        // For text messages, the failure notice quotes the message content itself.
                        holder.sendFailView.setText("可能由网络原因，" + "\"" + model.getContent() + "\"" + "的消息发送失败");
                        break;
                    case 2:
                        holder.sendFailView.setText("图片发送失败");
                        break;
                    case 3:
                        holder.sendFailView.setText("语音发送失败");
                        break;
                }
                holder.sendStatusView.setClickable(true);

                // A fresh listener is set on every bind so that it carries this row's current
                // position rather than that of the row's earlier message.
                holder.sendStatusView.setOnClickListener(new ResendClickListener(position));

            } else {
                holder.sendStatusView.setVisibility(View.GONE);
                holder.sendFailView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * isMine must already be set, because it decides which side's views are looked up; the
     * send-state views and rightVoiceView exist only in own rows, and leftVoiceView only in
     * received ones. Image messages get rounded corners with a radius of 20 pixels.
     */
    private void initViews(ViewHolder holder, View v) {

        holder.dateView = (TextView) v.findViewById(R.id.date);
        holder.nameView = (TextView) v.findViewById(R.id.name);
        holder.avatarView = (SimpleDraweeView) v.findViewById(R.id.avatar);
        holder.textView = (TextView) v.findViewById(R.id.text_message);
        holder.imageView = (SimpleDraweeView) v.findViewById(R.id.img_message);
        RoundingParams roundingParams = new RoundingParams();
        roundingParams.setCornersRadius(20.0F);
        holder.imageView.getHierarchy().setRoundingParams(roundingParams);
        holder.voiceTipView = (TextView) v.findViewById(R.id.voiceTip);
        if (holder.isMine) {
            holder.sendStatusView = (ImageView) v.findViewById(R.id.sendStatus);
            holder.progressBar = (ProgressBar) v.findViewById(R.id.progressbar);
            holder.sendFailView = (TextView) v.findViewById(R.id.sendFalseContent);
            holder.rightVoiceView = (AudioProgressViewRight) v.findViewById(R.id.voice_message_right);
        } else {
            holder.leftVoiceView = (AudioProgressView) v.findViewById(R.id.voice_message_left);
        }

    }

    /**
     * Caches one row's views. isMine records which layout the row came from, and the fields of the
     * other layout stay null.
     */
    class ViewHolder {
        boolean isMine = true;
        TextView dateView;
        TextView nameView;
        SimpleDraweeView avatarView;
        TextView textView;
        SimpleDraweeView imageView;
        TextView voiceTipView;
        ImageView sendStatusView;
        ProgressBar progressBar;
        TextView sendFailView;
        AudioProgressViewRight rightVoiceView;
        AudioProgressView leftVoiceView;

    }

    /**
     * Keeps one message's raw image content and, on click, opens PhotoPagerActivity at index 0
     * with a one-item list turned into URLs by buildImageUrls.
     */
    private class ImageClickListener implements View.OnClickListener {


        private String content;

        public ImageClickListener(String content) {
            this.content = content;
        }

        @Override
        public void onClick(View view) {
            ArrayList<String> uris = new ArrayList<>();
            if (uris.size() != 0) {
                uris.clear();
            }

            uris.add(content);

            PhotoPagerActivity.start(context, TeacherUtils.buildImageUrls(context, uris), 0);

        }
    }

    /**
     * Reports the position captured at bind time, and does nothing while no ResendListener is set.
     */
    private class ResendClickListener implements View.OnClickListener {

        private int position;

        public ResendClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            if (resendListener != null) {
                resendListener.onResendClick(position);
            }
        }
    }

    /**
     * Receives resend taps; the argument is the index in the messages list of the failed message.
     */
    public interface ResendListener {
        void onResendClick(int position);
    }

}
