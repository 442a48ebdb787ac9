/*
 * Lets a user search pick a user as a tag and return that choice to the calling activity. The
 * inherited search fragment supplies the shared items list and xlist_search. getAdapter draws each
 * User through a UserLayout row. initEvent runs the parent's setup and then sets an item click
 * listener. That listener wraps the tapped user in a TagItem, stores it as the "tagItem" extra on
 * the activity's own intent, and finishes the activity with RESULT_OK.
 */
package com.sellavan.place.ui.discover;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.sellavan.place.R;
import com.sellavan.place.entity.TagItem;
import com.sellavan.place.entity.User;
import com.sellavan.place.ui.customerview.layout.UserLayout;
import com.sellavan.place.util.CommonAdapter;
import com.sellavan.place.util.Detect;
import com.sellavan.place.util.ViewHolder;

//用户搜索
public class SearchUserTagChooseFragment extends SearchUserFragment {

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
    }

    @Override
    public BaseAdapter getAdapter() {
        // The adapter reads the items list owned by the parent fragment, so rows follow whatever
        // the search puts into that list.
        BaseAdapter adapter = new CommonAdapter<User>(getActivity(), items, R.layout.list_item_userlayout) {
            @Override
            public void convert(ViewHolder helper, User item) {
                UserLayout field_user = (UserLayout) helper.getView(R.id.field_user);
                field_user.initUser(item, SearchUserTagChooseFragment.this.getActivity());
            }
        };
        return adapter;
    }

    @Override
    protected void initEvent() {
        // The parent's setup runs first; setOnItemClickListener then replaces any item click
        // listener already set on xlist_search.
        super.initEvent();
        xlist_search.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The size check allows position == items.size() because the index is shifted by
                // one below: with 3 items, position 3 maps to index 2.
                if (Detect.isValid(items) && items.size() >= position) {
                    if (position > 0) {
                        // position 0 is the list header
                        Object entity = items.get(position - 1);
                        if (entity instanceof User) {
                            // The TagItem takes the user's nick as its label, and the user id
                            // becomes its tag id.
                            TagItem tagItem = new TagItem(2, ((User) entity).getNick());
                            tagItem.setTagId(((User) entity).getUser_id());
                            // The result is the activity's incoming intent with the extra added,
                            // so the caller gets its original extras back plus "tagItem".
                            getActivity().getIntent().putExtra("tagItem", tagItem);
                            getActivity().setResult(getActivity().RESULT_OK, getActivity().getIntent());
                            getActivity().finish();
                        }
                    }
                }
            }
        });
    }
}
