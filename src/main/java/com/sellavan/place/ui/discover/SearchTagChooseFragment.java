/*
 * Reuses tag search as a picker, so tapping a tag returns it to the calling activity instead of
 * opening its posts. The first load shows the saved tag history. Later loads search like
 * SearchTagFragment, but on the first page a new-tag row for the typed keyword goes on top when no
 * result matches it exactly.
 */
package com.sellavan.place.ui.discover;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.sellavan.place.R;
import com.sellavan.place.entity.Tag;
import com.sellavan.place.entity.TagItem;
import com.sellavan.place.util.Detect;
import com.sellavan.place.util.Keeper;

import java.util.ArrayList;
import java.util.List;

public class SearchTagChooseFragment extends SearchTagFragment {
	/**
	 * True until the first geneItems call, which shows the history instead of searching.
	 */
	boolean isFirstIn = true;

	@Override
	protected void onCreateViewLazy(Bundle savedInstanceState) {
		super.onCreateViewLazy(savedInstanceState);
	}

	@Override
	public void setItemClick() {
		xlist_search.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if (Detect.isValid(items) && items.size() >= position) {
					if (position > 0) {
						Object entity = items.get(position - 1);
						if (entity instanceof Tag) {
							// The tag name travels back as a TagItem under the extra "tagItem" on
							// the activity's own intent, with RESULT_OK.
							TagItem item = new TagItem(1, ((Tag) entity)
									.getTagName());
							getActivity().getIntent().putExtra("tagItem", item);
							getActivity().setResult(getActivity().RESULT_OK,
									getActivity().getIntent());
							getActivity().finish();
						}
					}

				}

			}
		});
	}

	@Override
	public List dealKeyItem(List<Tag> list, String keyword) {
		// Only the first page gets the new-tag row. For example, keyword "cafe" with results "cafe
		// bar" and "cafes" finds no exact name, so a Tag for "cafe" is inserted at index 0; a
		// result named exactly "cafe" prevents this. A null or empty list is replaced by a new one
		// so the row can still be added.
		if (page == 1) {
			boolean find = false;

			if (Detect.isValid(list)) {
				for (Tag tag : list) {
					if (tag.getTagName().equals(keyword)) {
						find = true;
						break;
					}
				}
			} else {
				list = new ArrayList<Tag>();
			}
			if (!find) {
				Tag newTag = new Tag(keyword);
				newTag.setName(String.format(getString(R.string.text_tag_new),
						keyword));
				list.add(0, newTag);
			}

		}
		return list;
	}

	@Override
	protected void geneItems() {
		if (isFirstIn) {
			isFirstIn = false;
			final List<String> historyTags = Keeper.readTagList();
			if (Detect.isValid(historyTags)) {
				text_searchlist_hint.setVisibility(View.GONE);
				xlist_search.setVisibility(View.VISIBLE);
				// The history rows are added inside a runnable posted to the list view, and the
				// adapter is notified there.
				xlist_search.post(new Runnable() {

					@Override
					public void run() {
						for (String str : historyTags) {
							Tag tag = new Tag(str);
							items.add(tag);
						}

						adapter.notifyDataSetChanged();
					}
				});

			}
		} else {
			super.geneItems();
		}

	}
}
