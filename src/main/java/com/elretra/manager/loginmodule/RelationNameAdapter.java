/*
 * Binds each row of the relation picker to the entry at the same position in the login flow's
 * relations list, which is also the list handed to the base adapter. A row shows the school name
 * with either the child's name joined to a relation label, or the relation's own name when the
 * child has none.
 */
package com.elretra.manager.loginmodule;

import android.text.TextUtils;
import android.widget.TextView;

import com.elretra.manager.commonmodule.R;
import com.elretra.manager.commonmodule.adapter.BaseViewHolder;
import com.elretra.manager.commonmodule.adapter.NormalAdapter;
import com.elretra.manager.commonmodule.response.RelationModel;

class RelationNameAdapter extends NormalAdapter<RelationModel.ListEntity> {

    LoginFlow flow;

    @Override
    public void bindItem(BaseViewHolder holder, int position) {
        TextView tvUserName = (TextView) holder.getView(R.id.tvUserName);
        // The child name plus a label from getRelationName is used only when that name is
        // non-empty. An unknown alias code gives an empty label after the connector.
        if (!TextUtils.isEmpty(flow.relations.get(position).getChild_list().getName())) {
            tvUserName.setText(flow.relations.get(position).getChild_list().getName() + "的" + flow.getRelationName(flow.relations.get(position).getChild_list().getAliases()));
        } else {
            tvUserName.setText(flow.relations.get(position).getName());

        }
        ((TextView) holder.getView(R.id.tvSchoolName)).setText(flow.relations.get(position).getSchool_name());
    }

    protected RelationNameAdapter(LoginFlow flow) {
        super(flow.relations, R.layout.item_login_switch_user);
        this.flow = flow;
    }
}
