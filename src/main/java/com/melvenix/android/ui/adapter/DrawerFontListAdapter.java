package com.melvenix.android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvenix.android.ui.view.BadgeView;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.message.openserver.Enterprise;
import com.dornemex.eas.eclite.ui.utils.DfineAction;
import com.dornemex.emp.shell.module.AppSPConfigModule;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DrawerFontListAdapter extends BaseAdapter {
    private List<Enterprise> networks = null;
    private Context mContext;

    public DrawerFontListAdapter(Context mContext) {
        this.mContext = mContext;
    }

    @Override
    public int getCount() {
        return networks != null ? networks.size() : 0;
    }

    @Override
    public Object getItem(int position) {

        return networks.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setDatas(List<Enterprise> netWorklist) {
        if (this.networks != null) {
            Collections.sort(netWorklist,EnterpriseItemComparator);
            this.networks.clear();
            this.networks.addAll(netWorklist);

        } else
            this.networks = netWorklist;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.drawercontent_fontlisitem, null);
            holder = new ViewHolder();
            holder.im = ((ImageView) convertView.findViewById(R.id.drawercontent_portrait));
            holder.title = ((TextView) convertView.findViewById(R.id.drawercontent_title));
            holder.flUnreadCount = convertView.findViewById(R.id.drawercontent_fl_unreadcount);
            holder.beingInvittingStatus = (TextView) convertView.findViewById(R.id.status_being_invited);

            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();


        if (networks != null && networks.size() > 0) {
            holder.beingInvittingStatus.setVisibility(View.GONE);
            final Enterprise enterprise = networks.get(position);
            final String company_eid = DfineAction.currentOpenId + enterprise.id;
            String company = AppSPConfigModule.getInstance().fetchString("switch_company_current");

            holder.title.setText(enterprise.name.toString());
            BadgeView badgeView = (BadgeView) holder.flUnreadCount.getTag();
            if(badgeView==null) {
                badgeView = new BadgeView(mContext, holder.flUnreadCount);
                badgeView.setBadgePosition(5);
                holder.flUnreadCount.setTag(badgeView);
            }

            if (company_eid.equals(company)){
                holder.im.setVisibility(View.VISIBLE);
                holder.title.setTextColor(mContext.getResources().getColor(R.color.black));
                badgeView.hide();
            }else {

                holder.im.setVisibility(View.INVISIBLE);
                holder.title.setTextColor(mContext.getResources().getColor(R.color.drawercontent_color));

                if (enterprise.msg_count > 0) {
                    String bubbleText = enterprise.msg_count > 99 ? "99+" : String.valueOf(enterprise.msg_count);
                    badgeView.setText(bubbleText);
                    badgeView.show(R.drawable.common_img_new_normal);
                } else {
                    badgeView.hide();
                }
            }

            if (enterprise.status == 3) {
                holder.im.setImageDrawable(mContext.getResources().getDrawable(R.drawable.menu_img_djrtb_normal));
                holder.im.setVisibility(View.VISIBLE);

                holder.beingInvittingStatus.setVisibility(View.VISIBLE);
                holder.beingInvittingStatus.setText(R.string.pending_audit);
                badgeView.hide();
            }
        }
        return convertView;
    }

    private class ViewHolder {
        private ImageView im;
        private TextView title;
        private View flUnreadCount;
        private TextView beingInvittingStatus;//状态理论上只有两种，一种是正常状态，一种是待审核状态
    }

    private static Comparator<Enterprise> EnterpriseItemComparator = new Comparator<Enterprise>() {
        @Override
        public int compare(Enterprise lhs, Enterprise rhs) {
            String company_eid = DfineAction.currentOpenId + lhs.id;
            String company = AppSPConfigModule.getInstance().fetchString("switch_company_current");

           return company_eid.equals(company)?-1:0;

        }

    };

}
