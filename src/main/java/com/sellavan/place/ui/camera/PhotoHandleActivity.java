/*
 * Lets the user edit a batch of picked photos before posting them. A thumbnail strip shows
 * pathList, which is kept index-aligned with the static postTaskParam and may end in a NEW
 * placeholder used to add more photos. A bottom menu switches between crop, filter group, adjuster
 * and tag tools, and GpuImageFragment shows the large preview. Switching photos goes through
 * choosePhoto and then saveImage. saveImage renders the previous photo's edits only if they differ
 * from its snapshot, then loads the new photo. The isChoosePhoto and isSaveImage flags drop
 * overlapping switches.
 */
package com.sellavan.place.ui.camera;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sellavan.place.LocationApplication;
import com.sellavan.place.R;
import com.sellavan.place.callback.OnPictureSavedListener;
import com.sellavan.place.entity.TagItem;
import com.sellavan.place.eventbus.EventNewPostTask;
import com.sellavan.place.gpuimage.GPUImageFilterTools;
import com.sellavan.place.gpuimage.GPUImageFilterTools.Filter;
import com.sellavan.place.gpuimage.GPUImageFilterTools.FilterType;
import com.sellavan.place.param.PhotoTask;
import com.sellavan.place.param.PostTaskParam;
import com.sellavan.place.ui.BaseActivity;
import com.sellavan.place.ui.customerview.RectImageView;
import com.sellavan.place.ui.customerview.layout.InnerBorderRectImageLayout;
import com.sellavan.place.ui.shizhefei.view.indicator.FixedIndicatorView;
import com.sellavan.place.ui.shizhefei.view.indicator.Indicator;
import com.sellavan.place.ui.shizhefei.view.indicator.ScrollIndicatorView;
import com.sellavan.place.util.CacheManger;
import com.sellavan.place.util.CommonUtils;
import com.sellavan.place.util.Debug;
import com.sellavan.place.util.Detect;
import com.sellavan.place.util.GetPathFromUri4kitkat;
import com.sellavan.place.util.ImageUtils;
import com.sellavan.place.util.IntentConst;
import com.sellavan.place.util.crop.Crop;
import com.squareup.picasso.PicassoUtil;
import com.tencent.bugly.crashreport.BuglyLog;
import com.tencent.bugly.crashreport.CrashReport;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PhotoHandleActivity extends BaseActivity implements View.OnClickListener, View.OnCreateContextMenuListener, SeekBar.OnSeekBarChangeListener {
	private static final String TAG = "PhotoHandleActivity";
	/**
	 * Static, so it outlives one instance: onCreate builds it only when null, and onDestroy
	 * empties and nulls it. Entry i holds the edit state for pathList entry i.
	 */
	public static PostTaskParam postTaskParam;
	private View title_back;
	private TextView text_continue;
	private ScrollIndicatorView indicator_photo;
	public ProgressBar progressBar;
	/**
	 * Original file paths in display order, possibly ending with NEW. Every add or remove must
	 * also be applied to postTaskParam, because the strip adapter counts postTaskParam's tasks.
	 */
	public ArrayList<String> pathList;
	/**
	 * Index of the selected photo; -1 means none, and while it is -1 the strip adapter
	 * auto-selects the first photo.
	 */
	public int lastPosition = -1;
	/**
	 * Menu tab to return to after leaving the tag tab; -1 means there is nothing to restore.
	 */
	private int lastMenuPosition = -1;
	private FixedIndicatorView indicator_menu;
	private DisplayMetrics dm;
	private FilterGroupFragment filterGroupFragment;
	private FilterAdjusterFragment filterAdjusterFragment;
	private GpuImageFragment gpuImageFragment;
	/**
	 * Set by choosePhoto and cleared here only in refreshFilterGroup's else branch; while it is
	 * true, taps on other thumbnails are ignored.
	 */
	public boolean isChoosePhoto = false;
	private int width_photo_handle;

	private PopupWindow adjusterPopupWindow;
	private ImageView img_cancle, img_done;
	private SeekBar seekbar;
	/**
	 * The filter being edited in the adjuster popup and the percentage reapplied when the popup
	 * closes. Cancel keeps the original value; done first overwrites lastPercentage with the seek
	 * bar value.
	 */
	private GPUImageFilterTools.Filter lastAdjusterFilter;
	private int lastPercentage;

	public TextView title_adjuster;
	// Placeholder path for the trailing "add photo" entry
	public static final String NEW = "NEW";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setFullScreen();
		super.onCreate(savedInstanceState);
		PicassoUtil.clearCache();
		// Both fields are filled only when the intent carries a non-empty list and they are still
		// null. Without a list, pathList stays null and geneItems sends the user back to the
		// picker.
		if (Detect.isValid(getIntent().getStringArrayListExtra("pathList"))) {
			if (pathList == null) {
				pathList = new ArrayList<String>();
				pathList.addAll(getIntent().getStringArrayListExtra("pathList"));
			}
			if (postTaskParam == null) {
				postTaskParam = new PostTaskParam(pathList);
			}
		}

		// Order matters: initEvent wires listeners onto views found in initUI, and geneItems needs
		// indicator_photo and postTaskParam to exist.
		initUI();
		initEvent();
		geneItems();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// New photos from the picker are appended before the placeholder. The trailing NEW is
		// removed from both lists, the paths are added, and geneItems re-adds NEW if still under
		// the limit. Example: [a,b,NEW] plus [c] gives [a,b,c], then [a,b,c,NEW].
		if (requestCode == 10002 && resultCode == Activity.RESULT_OK) {
			if (Detect.isValid(data.getStringArrayListExtra("pathList"))) {

				if (pathList.size() > 1 && pathList.get(pathList.size() - 1).equals(NEW)) {
					pathList.remove(pathList.size() - 1);
					postTaskParam.removePhotoTask(postTaskParam.getSize() - 1);
				}

				pathList.addAll(data.getStringArrayListExtra("pathList"));
				postTaskParam.addAll(data.getStringArrayListExtra("pathList"));
				geneItems();
			}
			// Restores the highlight on the selected photo after the strip is refreshed.
			if (lastPosition >= 0) {
				indicator_photo.setPosition(lastPosition);
				indicator_photo.setCurrentItem(lastPosition, false);
			}
		} else if (requestCode == 6709 && resultCode == Activity.RESULT_OK) {

			// Crop result: the output file receives the original's EXIF data so the cropped copy
			// keeps its metadata.
			String path = GetPathFromUri4kitkat.getPath(Crop.getOutput(data));
			PhotoTask photoTask = postTaskParam.getPhotoTask(lastPosition);
			ImageUtils.copyExifInfo(path, photoTask.getOriginPath());

			// The earlier crop file is deleted, and cached filter thumbnails for both the old crop
			// and the original are recycled and dropped, so filter previews are rebuilt from the
			// new crop.
			if (Detect.isValid(photoTask.getCropPath())) {
				CacheManger.deleteFile(new File(photoTask.getCropPath()));
				if (filterGroupFragment.thumbBitmaps.containsKey(photoTask.getCropPath())) {
					Bitmap bitmap = filterGroupFragment.thumbBitmaps.get(photoTask.getCropPath());
					if (bitmap != null && !bitmap.isRecycled()) {
						bitmap.recycle();
					}
					filterGroupFragment.thumbBitmaps.remove(photoTask.getCropPath());
				}
			}
			if (filterGroupFragment.thumbBitmaps.containsKey(photoTask.getOriginPath())) {
				Bitmap bitmap = filterGroupFragment.thumbBitmaps.get(photoTask.getOriginPath());
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
				filterGroupFragment.thumbBitmaps.remove(photoTask.getOriginPath());
			}
			// After recording the crop path and clearing old info, the strip thumbnail, big
			// preview and filter group are all reloaded from the new file.
			photoTask.setCropPath(path);
			photoTask.clearOldInfo();
			reloadPhoto(lastPosition, path);
			gpuImageFragment.initImage(photoTask);
			refreshFilterGroup();

		} else if (requestCode == 10005 && data != null) {
			// A returned PostTaskParam replaces the whole edit state only if it is flagged as
			// changed. The flag is reset, a trailing NEW task is dropped, and pathList is rebuilt
			// from the non-NEW origin paths. Selection goes back to the first photo, and geneItems
			// re-adds NEW.
			PostTaskParam ptParam = (PostTaskParam) data.getSerializableExtra("postParam");
			if (ptParam != null && ptParam.isChanged()) {
				ptParam.setIsChanged(false);
				if ((NEW).equals(ptParam.getPhotoTask(ptParam.getSize() - 1).getOriginPath())) {
					ptParam.removePhotoTask(ptParam.getSize() - 1);
				}
				postTaskParam = ptParam;
				pathList = new ArrayList<String>();
				for (PhotoTask pt : postTaskParam.getPhotoTaskList()) {
					if (!(NEW).equals(pt.getOriginPath())) {
						pathList.add(pt.getOriginPath());
					}
				}
				lastPosition = 0;
				indicator_photo.setCurrentItem(0, true);
				geneItems();
				PhotoTask photoTask = ptParam.getPhotoTask(0);
				gpuImageFragment.initImage(photoTask);
				refreshFilterGroup();
			}
		} else if (requestCode == 10007) {
			// Both of these request codes are handled entirely by the preview fragment.
			gpuImageFragment.onActivityResult(requestCode, resultCode, data);
		} else if (requestCode == 10008) {
			gpuImageFragment.onActivityResult(requestCode, resultCode, data);
		}
	}

	public void initUI() {
		setContentView(R.layout.activity_photo_handle);
		getWindow().setBackgroundDrawable(null);
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		dm = CommonUtils.getDisplayMetrics();
		width_photo_handle = getResources().getDimensionPixelOffset(R.dimen.width_photo_handle);
		title_back = findViewById(R.id.title_backfield);
		text_continue = (TextView) findViewById(R.id.text_continue);
		indicator_photo = (ScrollIndicatorView) findViewById(R.id.indicator_photo);
		indicator_photo.setSplitAuto(false);
		progressBar = (ProgressBar) findViewById(R.id.progress);
		indicator_menu = (FixedIndicatorView) findViewById(R.id.indicator_menu);
		// Tab order is crop, filter group, adjuster tools, tag; the select branches in the
		// listener below depend on these indices.
		indicator_menu.setAdapter(new com.sellavan.place.ui.shizhefei.view.indicator.Indicator.IndicatorAdapter() {
			final private int[] tabIcons = { R.drawable.selector_photo_crop, R.drawable.selector_photo_filter, R.drawable.selector_photo_tool, R.drawable.selector_photo_tag };

			@Override
			public int getCount() {
				return tabIcons.length;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_photo_menu, parent, false);
				}
				ImageView imageView = (ImageView) convertView.findViewById(R.id.image_photo_Icon);
				imageView.setImageResource(tabIcons[position]);
				return convertView;
			}
		});

		// Starts on the filter tab, matching the showFilterGroupFragment call at the end of
		// initUI.
		indicator_menu.setCurrentItem(1);
		indicator_menu.setOnItemSelectListener(new Indicator.OnItemSelectedListener() {
			@Override
			public void onItemSelected(View select_item_view, int select, int pre_select) {
				Debug.i(pre_select + "," + select);
				// The crop tab acts as a one-shot action rather than a page. It launches the
				// cropper, then reselects pre_select so the menu stays on the previous tab.
				if (select == 0) {
					File file;
					// Each crop always starts from the original in pathList, not from a crop of a
					// crop; the earlier crop file is only replaced once a new crop comes back.

					String crop_name = System.currentTimeMillis() + ".jpg.crop";
					file = CommonUtils.getPhotoSavePath(crop_name);
					// from->原图,to->剪裁区域
					Crop.of(Uri.fromFile(new File(pathList.get(lastPosition))), Uri.fromFile(file)).withMaxSize(gpuImageFragment.maxPhotoSize, gpuImageFragment.maxPhotoSize).start(PhotoHandleActivity.this);
					indicator_menu.setCurrentItem(pre_select);
					gpuImageFragment.closeTagSelectorView();
				} else if (select == 1) {
					showFilterGroupFragment();
					lastMenuPosition = -1;
					gpuImageFragment.closeTagSelectorView();
				} else if (select == 2) {
					showFilterAdjusterFragment();
					lastMenuPosition = -1;
					gpuImageFragment.closeTagSelectorView();
				} else if (select == 3) {
					// Remembers the tab left behind so resetLastMenu can switch back from the tag
					// tab.
					lastMenuPosition = pre_select;
					gpuImageFragment.openTagSelectorView();
				}
			}
		});

		title_adjuster = (TextView) findViewById(R.id.title_adjuster);

		filterGroupFragment = new FilterGroupFragment();

		filterAdjusterFragment = new FilterAdjusterFragment();

		View popView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.pop_adjuster, null);

		// Height left below a square area as wide as the screen and the top bar. Example: 1920
		// high, 1080 wide, 144 bar gives 696 pixels.
		int height = dm.heightPixels - getResources().getDimensionPixelSize(R.dimen.height_topbar_full) - dm.widthPixels;

		adjusterPopupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, height, true);
		// Dismissing always reapplies lastPercentage to the preview. This undoes live seek bar
		// changes on cancel or an outside touch, and keeps them after done.
		adjusterPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				gpuImageFragment.adjust(lastPercentage);
				title_adjuster.setVisibility(View.GONE);
			}
		});
		// A non-null background is what lets a PopupWindow react to outside touches on older
		// Android releases.
		adjusterPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		adjusterPopupWindow.setTouchable(true);
		adjusterPopupWindow.setOutsideTouchable(true);
		adjusterPopupWindow.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Outside touches close the popup; false is returned either way, so the event is
				// not consumed.
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					adjusterPopupWindow.dismiss();
					return false;
				}
				return false;
			}
		});

		img_cancle = (ImageView) popView.findViewById(R.id.img_cancel);
		img_done = (ImageView) popView.findViewById(R.id.img_done);
		seekbar = (SeekBar) popView.findViewById(R.id.seekBar);

		View fragment_menu_content = findViewById(R.id.fragment_menu_content);

		// Menu content fills the space under the square area, the top bar and the menu strip, but
		// only grows: a layout height already larger is kept.
		int fixHeight = dm.heightPixels - getResources().getDimensionPixelSize(R.dimen.height_topbar_full) - getResources().getDimensionPixelSize(R.dimen.height_indicator_menu) - dm.widthPixels;
		Debug.i(fixHeight);
		if (fixHeight > fragment_menu_content.getLayoutParams().height) {
			fragment_menu_content.getLayoutParams().height = fixHeight;
		}

		showFilterGroupFragment();
	}

	/**
	 * Only tabs 1 or 2 count as remembered. If the tag tab is showing, it returns to that tab. It
	 * always forgets the remembered tab and reports true whenever one was remembered.
	 */
	public boolean resetLastMenu() {
		boolean reset = false;
		if (lastMenuPosition > 0 && lastMenuPosition != 3) {

			if (indicator_menu.getCurrentItem() == 3) {
				indicator_menu.setCurrentItem(lastMenuPosition);
			}
			lastMenuPosition = -1;
			reset = true;
		}
		return reset;
	}

	/**
	 * Stores the current tab before switching, so resetLastMenu can later restore it.
	 */
	public void setCurrentMenuItem(int position) {
		lastMenuPosition = indicator_menu.getCurrentItem();
		indicator_menu.setCurrentItem(position);
	}

	/**
	 * Keeps a single trailing NEW while under max_pick_num and then builds or refreshes the strip
	 * adapter. A null pathList is logged, reported as a caught exception, and the picker is
	 * reopened.
	 */
	public void geneItems() {
		if (pathList == null) {
			BuglyLog.e(TAG, "filePath is null!");
			CrashReport.postCatchedException(new Exception("filePath is null"));
			IntentConst.startPhotoPick(this);
			finish();
			return;
		}

		// Example with a limit of 9: eight photos get NEW appended; nine photos get none.
		if (pathList.size() < getResources().getInteger(R.integer.max_pick_num)) {
			// The last-entry check stops repeated calls from stacking several placeholders.
			if (pathList.size() < 1 || !pathList.get(pathList.size() - 1).equals(NEW)) {
				pathList.add(NEW);
				postTaskParam.addPhotoTask(NEW);
			}
		}

		if (indicator_photo.getAdapter() == null) {

			indicator_photo.setAdapter(new com.sellavan.place.ui.shizhefei.view.indicator.Indicator.IndicatorAdapter() {
				@Override
				public int getCount() {
					// The count comes from postTaskParam, not pathList, so the two lists must stay
					// the same length.
					return postTaskParam.getPhotoTaskList().size();
				}

				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					if (convertView == null) {
						convertView = LayoutInflater.from(LocationApplication.getContext()).inflate(R.layout.item_rect, parent, false);
					}
					PhotoTask item = postTaskParam.getPhotoTask(position);
					RectImageView newImg = (RectImageView) convertView.findViewById(R.id.img_pic);
					if (NEW.equals(item.getOriginPath())) {// 加新按钮
						ImageUtils.loadImg(R.drawable.old_add_image, newImg);
						((InnerBorderRectImageLayout) convertView).hideBorder();
					} else {
						// Thumbnail source priority: the rendered temp file, then the crop, then
						// the original.
						ImageUtils.loadImg(newImg, Detect.isValid(item.getTempPath()) ? item.getTempPath() : Detect.isValid(item.getCropPath()) ? item.getCropPath() : item.getOriginPath(), width_photo_handle);
						// Initial selection happens here: while nothing is selected, drawing the
						// first photo calls choosePhoto(0), which creates the preview fragment.
						// Repeat draws are absorbed by choosePhoto's flags.
						if (item.equals(postTaskParam.getPhotoTask(0)) && lastPosition < 0) {
							((InnerBorderRectImageLayout) convertView).showBorder();
							choosePhoto(0);
						}
						if (lastPosition == position) {
							((InnerBorderRectImageLayout) convertView).showBorder();
						} else {
							((InnerBorderRectImageLayout) convertView).hideBorder();
						}
					}
					return convertView;
				}
			});
		} else {
			indicator_photo.getAdapter().notifyDataSetChanged();
		}
	}

	public void initEvent() {
		title_back.setOnClickListener(this);
		text_continue.setOnClickListener(this);
		img_cancle.setOnClickListener(this);
		img_done.setOnClickListener(this);
		seekbar.setOnSeekBarChangeListener(this);

		indicator_photo.setOnItemSelectListener(new com.sellavan.place.ui.shizhefei.view.indicator.Indicator.OnItemSelectedListener() {
			@Override
			public void onItemSelected(View select_item_view, int select, int pre_select) {
				// Tapping NEW, which is always last, opens the picker for adding and passes the
				// current number of real photos.
				if (pathList.get(select).equals(NEW)) {
					IntentConst.startPhotoPickForAdd(PhotoHandleActivity.this, pathList.size() - 1);
				} else if (lastPosition != select && !isChoosePhoto) {
					choosePhoto(select);
					try {
						indicator_photo.setCurrentItem(select, true);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
		registerForContextMenu(indicator_photo);

		// Records the long-pressed index, which the context menu and delete action use when no
		// adapter menu info is given.
		indicator_photo.setOnItemLongClickListener(new Indicator.OnItemLongClickListener() {
			@Override
			public void onLongClick(View select_item_view, int select) {
				lastLongClickPosition = select;
			}
		});

		// Must be paired with the unregister in onDestroy; onEventMainThread is the receiver.
		EventBus.getDefault().register(this);
	}

	/**
	 * Starts at 0 until a long press sets it.
	 */
	private int lastLongClickPosition;

	/**
	 * Hides the adjuster and adds or shows the filter group. It then runs a refresh that
	 * refreshFilterGroup postponed while the group was hidden.
	 */
	private void showFilterGroupFragment() {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (!filterAdjusterFragment.isHidden()) {
			ft.hide(filterAdjusterFragment);
		}
		if (!filterGroupFragment.isAdded()) {
			ft.add(R.id.fragment_menu_content, filterGroupFragment);
		} else {
			if (filterGroupFragment.isHidden())
				ft.show(filterGroupFragment);
		}
		ft.commit();
		if (filterGroupFragment.needRefersh) {
			filterGroupFragment.refreshFilterGroup();
			filterGroupFragment.needRefersh = false;
		}
	}

	/**
	 * Mirror of showFilterGroupFragment: hides the filter group and adds or shows the adjuster
	 * fragment.
	 */
	private void showFilterAdjusterFragment() {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (!filterGroupFragment.isHidden()) {
			ft.hide(filterGroupFragment);
		}
		if (!filterAdjusterFragment.isAdded()) {
			ft.add(R.id.fragment_menu_content, filterAdjusterFragment).show(filterAdjusterFragment);
		} else {
			if (filterAdjusterFragment.isHidden())
				ft.show(filterAdjusterFragment);
		}
		ft.commit();

	}

	/**
	 * Hides both tool fragments, leaving the menu area empty.
	 */
	private void showTagTab() {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (!filterGroupFragment.isHidden()) {
			ft.hide(filterGroupFragment);
		}
		if (!filterAdjusterFragment.isHidden()) {
			ft.hide(filterAdjusterFragment);
		}
		ft.commit();
	}

	/**
	 * True from the start of saveImage until its callback has run; in the rendering path it is
	 * cleared only in onPostExecute.
	 */
	private boolean isSaveImage = false;

	/**
	 * Saves the current photo's edits first. The callback then loads the new photo into the
	 * preview, moves the border and updates lastPosition. The first call creates GpuImageFragment
	 * with the task as an argument. The call is dropped while either flag is set.
	 */
	private void choosePhoto(final int position) {

		if (!isChoosePhoto && !isSaveImage) {
			isChoosePhoto = true;
			saveImage(new SaveImageCallback() {
				@Override
				public void callback() {
					if (postTaskParam != null) {
						if (gpuImageFragment == null) {
							gpuImageFragment = new GpuImageFragment();
							Bundle bundle = new Bundle();
							bundle.putSerializable("photoTask", postTaskParam.getPhotoTask(position));
							gpuImageFragment.setArguments(bundle);
							getSupportFragmentManager().beginTransaction().replace(R.id.fragment_bigview, gpuImageFragment).commitAllowingStateLoss();
						}else{
							gpuImageFragment.initImage(postTaskParam.getPhotoTask(position));
						}
						
						// Child 0 of the strip is the row of item views, and each item's child 0
						// is the bordered layout. getChildAt returns null for -1 or out-of-range
						// indices, so these checks skip a missing old selection.
						if (((FixedIndicatorView) indicator_photo.getChildAt(0)).getChildAt(position) != null)
							((InnerBorderRectImageLayout) ((ViewGroup) ((ViewGroup) indicator_photo.getChildAt(0)).getChildAt(position)).getChildAt(0)).showBorder();
						if (((FixedIndicatorView) indicator_photo.getChildAt(0)).getChildAt(lastPosition) != null)
							((InnerBorderRectImageLayout) ((ViewGroup) ((ViewGroup) indicator_photo.getChildAt(0)).getChildAt(lastPosition)).getChildAt(0)).hideBorder();
						lastPosition = position;
						refreshFilterGroup();
					}
				}
			});
		}

	}

	/**
	 * Refreshes the filter group right away only when it is visible and the adjuster is hidden.
	 * Otherwise it marks the group stale if it shows another path, and releases isChoosePhoto.
	 */
	public void refreshFilterGroup() {
		if (!filterGroupFragment.isHidden() && filterAdjusterFragment.isHidden()) {
			filterGroupFragment.refreshFilterGroup();
		} else {
			if (!pathList.get(lastPosition).equals(filterGroupFragment.path)) {
				filterGroupFragment.needRefersh = true;
			}
			isChoosePhoto = false;
		}
	}

	/**
	 * Edits the given list in place, dropping filters left at their default percentage.
	 */
	public void removeNoAdjuest(List<Filter> filterList) {
		if (Detect.isValid(filterList)) {
			Iterator<Filter> filterIterator = filterList.iterator();
			while (filterIterator.hasNext()) {
				Filter filter = filterIterator.next();
				if (filter.getCurrentPercentage() == filter.getDefaultPercentage()) {
					filterIterator.remove();
				}
			}
		}
	}

	/**
	 * Compares the task with its last snapshot. The main filter counts as changed unless the
	 * change is to NORMAL with no snapshot filter. Adjusters (default-valued ones removed from
	 * both lists first) and tags are compared by size, then each current item is looked up in the
	 * old list. do/while(false) lets a break skip the remaining checks.
	 */
	private boolean isNeedSave(PhotoTask photoTask) {
		boolean isNeed = false;
		if (((photoTask.getFilter() != null && !photoTask.getFilter().equals(photoTask.getOldFilter())) && (photoTask.getFilter().getFilterType() != FilterType.NORMAL || photoTask.getOldFilter() != null))) {
			isNeed = true;
		} else {
			removeNoAdjuest(photoTask.getAdjusterFilterList());
			removeNoAdjuest(photoTask.getOldAdjusterFilterList());
			int h1 = 0;
			int h2 = 0;
			if (Detect.isValid(photoTask.getAdjusterFilterList())) {
				h1 = photoTask.getAdjusterFilterList().size();
			}
			if (Detect.isValid(photoTask.getOldAdjusterFilterList())) {
				h2 = photoTask.getOldAdjusterFilterList().size();
			}
			if (h1 != h2) {
				isNeed = true;
			} else {
				do {
					if (Detect.isValid(photoTask.getAdjusterFilterList())) {
						for (Filter filter : photoTask.getAdjusterFilterList()) {
							Filter findFilter = CommonUtils.findInList(photoTask.getOldAdjusterFilterList(), filter);
							if (findFilter == null) {
								isNeed = true;
								break;
							}
						}
						if (isNeed) {
							break;
						}
					}
					if (Detect.isValid(photoTask.getTagItems())) {
						h1 = photoTask.getTagItems().size();
					} else {
						h1 = 0;
					}
					if (Detect.isValid(photoTask.getOldTagItems())) {
						h2 = photoTask.getOldTagItems().size();
					} else {
						h2 = 0;
					}
					if (h1 != h2) {
						isNeed = true;
						break;
					} else {
						if (Detect.isValid(photoTask.getTagItems())) {
							for (TagItem tagItem : photoTask.getTagItems()) {
								TagItem findItem = CommonUtils.findInList(photoTask.getOldTagItems(), tagItem);
								if (findItem == null) {
									isNeed = true;
									break;
								}
							}
							if (isNeed) {
								break;
							}
						}
					}
				} while (false);
			}
		}
		return isNeed;
	}

	/**
	 * True for any non-NORMAL filter, or for NORMAL with at least one adjuster off its default. It
	 * reads getFilter() without a null check, so a filter is expected.
	 */
	private boolean isAdjusted(PhotoTask photoTask) {
		boolean isNormal = false;
		if (photoTask.getFilter().getFilterType() == FilterType.NORMAL) {
			if (Detect.isValid(photoTask.getAdjusterFilterList())) {
				for (Filter filter : photoTask.getAdjusterFilterList()) {
					if (filter.getCurrentPercentage() != filter.getDefaultPercentage()) {
						isNormal = true;
						break;
					}
				}
			}
		} else {
			isNormal = true;
		}
		return isNormal;
	}

	private boolean isTaged(PhotoTask photoTask) {
		boolean isTaged = false;
		if (Detect.isValid(photoTask.getTagItems())) {
			isTaged = true;
		}
		return isTaged;
	}

	/**
	 * Snapshots clones of the current filter, adjusters and tags into the old fields that
	 * isNeedSave compares against. Existing old lists are cleared and reused, and empty current
	 * lists become null.
	 */
	public void cloneOldFilter(PhotoTask photoTask) {
		if (photoTask != null) {
			if (photoTask.getFilter() != null) {
				photoTask.setOldFilter(photoTask.getFilter().clone());
			} else {
				photoTask.setOldFilter(null);
			}
			if (Detect.isValid(photoTask.getAdjusterFilterList())) {
				List<Filter> filterList = photoTask.getOldAdjusterFilterList();
				if (filterList == null) {
					filterList = new ArrayList<>();
				} else {
					filterList.clear();
				}
				for (Filter filter : photoTask.getAdjusterFilterList()) {
					filterList.add(filter.clone());
				}
				photoTask.setOldAdjusterFilterList(filterList);
			} else {
				photoTask.setOldAdjusterFilterList(null);
			}
			if (Detect.isValid(photoTask.getTagItems())) {
				List<TagItem> tagItems = photoTask.getOldTagItems();
				if (tagItems == null) {
					tagItems = new ArrayList<>();
				} else {
					tagItems.clear();
				}
				for (TagItem tagItem : photoTask.getTagItems()) {
					tagItems.add(tagItem.clone());
				}
				photoTask.setOldTagItems(tagItems);
			} else {
				photoTask.setOldTagItems(null);
			}
		}
	}

	/**
	 * Run once saveImage has finished rendering or has decided nothing needs saving.
	 */
	public interface SaveImageCallback {
		void callback();
	}

	/**
	 * Four outcomes: no selection or no change just runs the callback. A change back to a plain
	 * photo resets the thumbnail and temp file. A change with adjustments or tags renders through
	 * the preview fragment and runs the callback after background post-processing.
	 */
	private void saveImage(final SaveImageCallback saveImageCallback) {
		if (!isSaveImage) {
			isSaveImage = true;
			if (lastPosition >= 0) {
				// The index is captured so the async work updates the photo that was edited, even
				// if lastPosition moves later.
				final int last = lastPosition;
				final PhotoTask photoTask = postTaskParam.getPhotoTask(last);
				if (isNeedSave(photoTask)) {
					final boolean isAdjuster = isAdjusted(photoTask);
					final boolean isTaged = isTaged(photoTask);
					if (isAdjuster || isTaged) {
						Debug.i("begin to saveImage");
						((FixedIndicatorView) indicator_photo.getChildAt(0)).getChildAt(last).findViewById(R.id.small_progress).setVisibility(View.VISIBLE);
						onPictureSavedListener = new OnPictureSavedListener() {
							@Override
							public void onPictureSaved(final Uri uri) {
								// File work runs on a background thread; onPostExecute resumes on
								// the main thread.
								new AsyncTask() {
									@Override
									protected Object doInBackground(Object[] params) {
										String path = null;
										if (uri != null) {
											path = GetPathFromUri4kitkat.getPath(uri);
											if (path == null) {
												path = null;
											} else {
												ImageUtils.copyExifInfo(path, photoTask.getOriginPath());
												// Only the first rendered path and its file name are
												// recorded; later saves keep the existing temp path.
												if (!Detect.isValid(photoTask.getTempPath())) {
													photoTask.setTempPath(path);
													photoTask.setRenderFileName(path.substring(path.lastIndexOf("/") + 1, path.length()));
												}
												if (isTaged) {
													// Tagged photos get their label views drawn onto a
													// copy scaled to fit 1280x1280. It is written as
													// JPEG at quality 80 to a tag file created once per
													// task with a timestamped .jpg.tag name.
													Bitmap bitmap = ImageUtils.loadResizedImage(path, 1280, 1280, false);
													Bitmap outBitmap = ImageUtils.waterTagBitmap(bitmap, gpuImageFragment.getLabelViews());
													String newFileName = photoTask.getTagPath();
													if (!Detect.isValid(newFileName)) {
														String crop_name = System.currentTimeMillis() + ".jpg.tag";
														File file = CommonUtils.getPhotoSavePath(crop_name);
														newFileName = file.getPath();
														photoTask.setTagPath(newFileName);
													}
													FileOutputStream out;
													try {
														out = new FileOutputStream(newFileName);
														if (outBitmap != null) {
															outBitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
															ImageUtils.copyExifInfo(newFileName, photoTask.getOriginPath());
														}
														out.close();
													} catch (FileNotFoundException e) {
														Debug.e(TAG, "FileNotFoundException: " + e.getMessage());
													} catch (IOException e) {
														Debug.e(TAG, "IOException: " + e.getMessage());
													}
												}
												Debug.i("save complted,newPath:" + photoTask.getTempPath() + "," + photoTask.getRenderFileName() + ",FilterType:" + photoTask.getFilter().getName());
												// The snapshot is taken only after a successful
												// render, so a failed render is detected as unsaved
												// again next time.
												cloneOldFilter(photoTask);
											}
										}
										// Null when no uri came back or it could not be resolved;
										// onPostExecute then skips the thumbnail reload but still
										// runs the callback.
										return path;
									}

									@Override
									protected void onPostExecute(Object result) {
										if (result != null) {
											reloadPhoto(last, (String) result);
										}
										if (saveImageCallback != null) {
											// The callback runs while isSaveImage is still true,
											// so a choosePhoto started from inside it would be
											// dropped.
											saveImageCallback.callback();
										}
										isSaveImage = false;
										try {
											((FixedIndicatorView) indicator_photo.getChildAt(0)).getChildAt(last).findViewById(R.id.small_progress).setVisibility(View.GONE);
										} catch (Exception e) {
										}
									}
								}.execute();
							}

						};
						saveImage(photoTask, onPictureSavedListener);
					}
					else {
						// Edits were reverted to a plain photo: the original is shown again and
						// the rendered temp file and its names are discarded.
						ImageUtils.loadImg((ImageView) ((FixedIndicatorView) indicator_photo.getChildAt(0)).getChildAt(last).findViewById(R.id.img_pic), photoTask.getOriginPath(), width_photo_handle);

						CacheManger.deleteFile(new File(photoTask.getTempPath()));

						photoTask.setTempPath("");
						photoTask.setRenderFileName("");

						cloneOldFilter(photoTask);

						if (saveImageCallback != null) {
							saveImageCallback.callback();
						}
						isSaveImage = false;
					}
				} else {
					if (saveImageCallback != null) {
						saveImageCallback.callback();
					}
					isSaveImage = false;
				}
			} else {
				if (saveImageCallback != null) {
					saveImageCallback.callback();
				}
				isSaveImage = false;
			}
		}
	}

	/**
	 * Reloads a strip thumbnail from a new file; any failure, such as no item view at that index,
	 * is ignored.
	 */
	private void reloadPhoto(int position, String newFilePath) {
		try {
			ImageUtils.loadImgOnlyStore((ImageView) ((FixedIndicatorView) indicator_photo.getChildAt(0)).getChildAt(position).findViewById(R.id.img_pic), newFilePath, width_photo_handle);
		} catch (Exception e) {
		}
	}

	private OnPictureSavedListener onPictureSavedListener;

	/**
	 * Starts from a clone of the given filter. If the photo already has an adjuster of that type,
	 * that instance is edited instead so done updates it in place. setProgress then fires
	 * onProgressChanged, which previews the value.
	 */
	public void showAdjusterPopupWin(final Filter filter) {
		title_adjuster.setVisibility(View.VISIBLE);
		title_adjuster.setText(filter.getName());
		adjusterPopupWindow.setAnimationStyle(R.style.anim_adjuster_popup);
		lastAdjusterFilter = filter.clone();
		lastPercentage = filter.getCurrentPercentage();
		PhotoTask photoTask = postTaskParam.getPhotoTask(lastPosition);
		if (Detect.isValid(photoTask.getAdjusterFilterList())) {
			for (Filter adjesterFilter : photoTask.getAdjusterFilterList()) {
				if (adjesterFilter.getFilterType() == filter.getFilterType()) {
					lastAdjusterFilter = adjesterFilter;
					lastPercentage = lastAdjusterFilter.getCurrentPercentage();
					break;
				}
			}
		}
		Debug.i("filter:" + lastAdjusterFilter.getName() + "，percentage：" + lastPercentage);
		adjusterPopupWindow.showAtLocation((View) findViewById(R.id.indicator_menu), Gravity.BOTTOM, 0, 0);
		gpuImageFragment.switchAdjuster(lastAdjusterFilter);
		seekbar.setProgress(lastPercentage);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Applies every change, from the user or from setProgress, to the preview live.
		gpuImageFragment.adjust(progress);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.title_backfield:
				onBackConfirm();
				break;
			case R.id.text_continue:
				// Saves the current photo's edits before opening the post screen with the shared
				// postTaskParam.
				saveImage(new SaveImageCallback() {
					@Override
					public void callback() {
						IntentConst.startPhotoPost(PhotoHandleActivity.this, postTaskParam);
					}
				});
				break;
			case R.id.img_cancel:
				adjusterPopupWindow.dismiss();
				break;
			case R.id.img_done:
				// Finds the task's adjuster of the same type or adds the edited one, then stores
				// the seek bar value. Example: with a default of 50, choosing 70 keeps the filter,
				// while 50 removes it. Dismiss then reapplies lastPercentage.
				PhotoTask photoTask = postTaskParam.getPhotoTask(lastPosition);
				List<Filter> filterList = photoTask.getAdjusterFilterList();
				if (!Detect.isValid(filterList)) {
					filterList = new ArrayList<>();
				}
				Filter findFilter = null;
				for (Filter filter : filterList) {
					if (lastAdjusterFilter.getFilterType() == filter.getFilterType()) {
						findFilter = filter;
						break;
					}
				}
				if (findFilter == null) {
					findFilter = lastAdjusterFilter;
					filterList.add(findFilter);
				}
				findFilter.setCurrentPercentage(seekbar.getProgress());
				lastPercentage = seekbar.getProgress();
				if (findFilter.getCurrentPercentage() == findFilter.getDefaultPercentage()) {// 恢复初始值
					filterList.remove(findFilter);
				}
				photoTask.setAdjusterFilterList(filterList);
				adjusterPopupWindow.dismiss();
				break;
			default:
				break;
		}
	}

	/**
	 * Delegates the actual render to the preview fragment, which reports the output through the
	 * listener.
	 */
	private void saveImage(PhotoTask photoTask, OnPictureSavedListener onPictureSavedListener) {
		gpuImageFragment.saveImage(photoTask, onPictureSavedListener);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed and goes through the same confirmation as the title back
		// button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackConfirm();
			return true;
		} else
			return super.onKeyDown(keyCode, event);

	}

	public void onBackConfirm() {
		new AlertDialog.Builder(this).setMessage(getString(R.string.CONFIRM_BACK)).setTitle(getString(R.string.text_notice)).setPositiveButton(R.string.menu_confirm, new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// postTaskParam is still set here because finish does not run onDestroy
				// synchronously, and onDestroy is what nulls it.
				finish();
				CacheManger.doDelete(postTaskParam);
				dialog.dismiss();
			}
		}).setNegativeButton(R.string.menu_cancel, new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).create().show();
	}

	/**
	 * greenrobot EventBus delivers this on the main thread; a new post task closes this screen.
	 */
	public void onEventMainThread(EventNewPostTask event) {
		finish();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// The delete menu is offered for every index except the NEW placeholder; out-of-range
		// indices are later ignored by removePhoto.
		if (lastLongClickPosition < 0 || lastLongClickPosition > pathList.size() - 1 || !pathList.get(lastLongClickPosition).equals(NEW)) {
			getMenuInflater().inflate(R.menu.menu_delete, menu);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.menu_delete:
				// Uses the adapter's position when the menu info provides one, otherwise the
				// recorded long press. It always returns true.
				if (item.getMenuInfo() != null && item.getMenuInfo() instanceof AdapterView.AdapterContextMenuInfo) {
					AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
					removePhoto(info.position);
				} else {
					removePhoto(lastLongClickPosition);
				}
				break;

			default:
				break;
		}
		return true;
	}

	/**
	 * Removes a real photo and its temp file from both lists. When nothing but the placeholder is
	 * left, it clears state, reopens the picker, finishes and returns true. Otherwise the
	 * selection is fixed up. Example: [a,b,c,NEW] with 2 selected, deleting 0 leaves 1 selected;
	 * deleting the selected 1 picks 0 via choosePhoto.
	 */
	public boolean removePhoto(int position) {
		boolean isRemove = false;
		if (position >= 0 && position <= pathList.size() - 1 && !pathList.get(position).equals(NEW)) {
			File file;
			if (Detect.isValid(postTaskParam.getPhotoTask(position).getTempPath())) {
				file = new File(postTaskParam.getPhotoTask(position).getTempPath());
				CacheManger.deleteFile(file);
			}
			pathList.remove(position);
			postTaskParam.removePhotoTask(position);

			if (pathList.size() <= 1) {
				lastPosition = -1;
				pathList.clear();
				IntentConst.startPhotoPick(this);
				finish();
				isRemove = true;
			} else {
				if (lastPosition == position) {
					lastPosition = -1;
					// lastPosition is set to -1 first, so saveImage skips saving the deleted photo
					// and choosePhoto can move the selection.
					choosePhoto(position > 0 ? position - 1 : 0);
				} else if (lastPosition > position) {
					lastPosition--;
				}
				geneItems();
			}

		}
		return isRemove;
	}

	public GpuImageFragment getGpuImageFragment() {
		return gpuImageFragment;
	}

	public PhotoTask getSelectedPhotoTask() {
		// Null when nothing is selected or the index is outside the task list.
		return lastPosition >= 0 && lastPosition <= postTaskParam.getSize() - 1 ? postTaskParam.getPhotoTask(lastPosition) : null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		unregisterForContextMenu(indicator_photo);
		title_back = null;
		text_continue = null;
		if (pathList != null) {
			pathList.clear();
		}
		pathList = null;
		indicator_photo = null;
		filterGroupFragment = null;
		filterAdjusterFragment = null;
		gpuImageFragment = null;
		progressBar = null;
		adjusterPopupWindow = null;
		title_adjuster = null;
		// Empties and nulls the shared static state so the next instance's onCreate rebuilds it
		// from its intent.
		if (postTaskParam != null && Detect.isValid(postTaskParam.getPhotoTaskList())) {
			postTaskParam.getPhotoTaskList().clear();
		}
		if (postTaskParam != null) {
			postTaskParam.setPhotoTaskList(null);
		}
		postTaskParam = null;
		onPictureSavedListener = null;
		text_continue = null;
		gc(img_done);
		img_done = null;
		gc(img_cancle);
		img_cancle = null;
		gc(seekbar);
		seekbar = null;
		indicator_photo = null;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Tags crash reports made while this screen is in front with the given scene id.
		CrashReport.setUserSceneTag(PhotoHandleActivity.this, 6317);
	}
}
