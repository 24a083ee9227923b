/*
 * Shows a banner inside an activity that offers to favor a received message, with the sender's
 * avatar, the message text and a button. showMention builds a fresh view for each call and stores
 * its arguments in fields. It then shows the view through a Crouton made with the configuration
 * prepared in the constructor. Tapping the button hides the banner and passes the group, message
 * and person to the registered TopFavorListener. hideMention acts on the crouton from the latest
 * showMention call.
 */
package com.melvenix.android.ui.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.ui.crouton.Configuration;
import com.melvenix.android.ui.crouton.Crouton;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.model.RecMessageItem;

public class TopFavorCrouton {

    private Crouton crouton;
    private TextView tvTips;
    private Activity mAct;
    private Configuration croutonConfiguration;
    private View contentView;
    private RecMessageItem msg;
    private TopFavorListener mListener = null;// 选中后的监听
    private Group group;
    private PersonDetail person;

    public TopFavorCrouton(Activity activity) {
        mAct = activity;
        croutonConfiguration = new Configuration.Builder().setDuration(-1).build();
    }

    public void hideMention() {
        if (crouton != null) {
            crouton.hide(crouton);
        }
    }

    /**
     * Does nothing when given null.
     */
    public static void hideMention(TopFavorCrouton topMentionCrouton) {
        if (topMentionCrouton != null) {
            topMentionCrouton.hideMention();
        }
    }

    public void showMention(Group group, RecMessageItem msg, PersonDetail person, TopFavorListener listener) {
        this.msg = msg;
        this.group = group;
        this.person = person;
        this.mListener = listener;
        contentView = LayoutInflater.from(mAct).inflate(R.layout.biz_session_favor, null);
        contentView.findViewById(R.id.session_favor_item);
        tvTips = (TextView) contentView.findViewById(R.id.session_favor_tv_title);
        ImageView avatar = (ImageView) contentView.findViewById(R.id.session_favor_avatar);

        String photoUrl = ImageLoaderUtils.getPersonAvatar(person);
        ImageLoaderUtils.displayImage(mAct, photoUrl, avatar, R.drawable.common_img_userpic_normal);

        View btnFavor = contentView.findViewById(R.id.session_favor_btn);
        btnFavor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The banner is hidden before the callback runs. The listener is read from the
                // field when tapped, while group, msg and person are the values passed to this
                // showMention call.
                hideMention();
                if (mListener != null) {
                    mListener.onFavorClick(group, msg, person);
                }
            }
        });

        // msg must be non-null here, since its content field is read directly.
        tvTips.setText(msg.content);
        // A new crouton is made on every call, replacing the reference that hideMention uses.
        crouton = Crouton.make(mAct, contentView, R.id.chat_top);
        crouton.setConfiguration(croutonConfiguration);
        crouton.show();
    }

    public interface TopFavorListener {
        public void onFavorClick(Group group, RecMessageItem msg, PersonDetail person);
    }
}
