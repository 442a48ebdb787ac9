/*
 * Collects everything needed to publish one post: an ordered list of PhotoTask entries, one per
 * image, plus the text, place, privacy, platform and other options. Each task is created with the
 * postType current at that moment, so changing postType later leaves existing tasks as they are.
 * As uploads run, callers set each task's status; the counting methods and checkPostStatus fold
 * those statuses into postStatus, and resetStatus returns failed tasks to waiting for a retry.
 */
package com.sellavan.place.param;

import com.amap.api.services.core.PoiItem;
import com.sellavan.place.entity.Photo;
import com.sellavan.place.util.Detect;
import com.sellavan.place.util.ImageUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 发布地点参数
 */
public class PostTaskParam implements Serializable {

    /**
     * Post-level codes, separate from PhotoTask's: 1 active, -2 failed, 99 chatting;
     * checkPostStatus also stores 2, which has no constant here.
     */
    public static final short STATUS_ACTIVE = 1;
    public static final short STATUS_FAIL = -2;
    public static final short STATUS_CHATTING = 99;
    private List<PhotoTask> photoTaskList;

    private String thought;
    private PoiItem poiItem;
    private short postStatus = STATUS_ACTIVE;
    private int postType = 1;

    private int mPrivate = 0;
    /**
     * Starts empty and has no setter, so callers fill the list getPlatFormList returns.
     */
    private List<String> platFormList = new ArrayList<>();
    private boolean isChanged = false;
    private String atStr;
    private Date takeDate;
    private int flag;
    private int pano = 0;
    private boolean soundOff = false;

    /**
     * Tasks get the default postType 1; a null list throws NullPointerException in addAll.
     */
    public PostTaskParam(List<String> originPaths) {
        addAll(originPaths);
    }

    /**
     * postType is set to 2 before adding, so the single task carries type 2.
     */
    public PostTaskParam(String originPath) {
        postType = 2;
        addPhotoTask(originPath);
    }

    /**
     * postType is assigned first because addPhotoTask reads it; each task starts from the Photo's
     * image string.
     */
    public PostTaskParam(List<Photo> photowList, int postType) {
        this.postType = postType;
        for (Photo input : photowList) {
            addPhotoTask(input.getImage());
        }
    }

    public int getSize() {
        if (photoTaskList != null) {
            return photoTaskList.size();
        } else {
            return 0;
        }
    }

    public void addAll(List<String> originPaths) {
        for (String originPath : originPaths) {
            addPhotoTask(originPath);
        }
    }

    /**
     * Creates the list lazily, so a parameter built from an empty list keeps a null list until the
     * first add.
     */
    public void addPhotoTask(String originPath) {
        if (photoTaskList == null) {
            photoTaskList = new ArrayList<>();
        }
        photoTaskList.add(new PhotoTask(originPath, postType));
    }

    /**
     * A null list is ignored, but an out-of-range position throws IndexOutOfBoundsException.
     */
    public void removePhotoTask(int position) {
        if (photoTaskList != null) {
            photoTaskList.remove(position);
        }
    }

    public void setPoiItem(PoiItem poiItem) {
        this.poiItem = poiItem;
    }

    public void setThought(String thought) {
        this.thought = thought;
    }

    /**
     * Joins upload names with ";" and no trailing separator, e.g. a, b, c gives "a;b;c"; a task
     * with no upload name adds "null".
     */
    public String getPhotoNames() {
        if (!Detect.isValid(photoTaskList)) {
            return "";
        }
        StringBuffer photoNames = new StringBuffer();
        int len = photoTaskList.size();
        for (int i = 0; i < len; i++) {
            if (i == len - 1) {
                photoNames.append(photoTaskList.get(i).getUploadFileName());
            } else {
                photoNames.append(photoTaskList.get(i).getUploadFileName() + ";");
            }
        }
        return photoNames.toString();
    }

    /**
     * Returns null, not an empty list, when there are no tasks. Ratio is the first dimension of
     * the temp file over the second, e.g. 1200 and 800 give 1.5, and is left unset when no size
     * comes back.
     */
    public List<Photo> geneImageList() {
        if (!Detect.isValid(photoTaskList)) {
            return null;
        }
        List<Photo> imageList = new ArrayList<>();
        int len = photoTaskList.size();
        for (int i = 0; i < len; i++) {
            PhotoTask task = photoTaskList.get(i);
            Photo image = new Photo();
            image.setImage(task.getUploadFileName());
            int[] wh = ImageUtils.getImageSize(task.getTempPath());
            if (wh != null) {
                image.setRatio((float) wh[0] / (float) wh[1]);
            }
            if (Detect.isValid(task.getTagItems())) {
                image.setImageTagList(task.getTagItems());
            }
            imageList.add(image);
        }
        return imageList;
    }

    public PoiItem getPoiItem() {
        return poiItem;
    }

    public String getThought() {
        return thought;
    }

    public List<PhotoTask> getPhotoTaskList() {
        return photoTaskList;
    }

    public PhotoTask getPhotoTask(int position) {
        return photoTaskList.get(position);
    }

    public void setPhotoTaskList(List<PhotoTask> photoTaskList) {
        this.photoTaskList = photoTaskList;
    }

    public short getPostStatus() {
        return postStatus;
    }

    /**
     * This and the other counting loops assume a non-null list and throw NullPointerException
     * before any task is added.
     */
    public int getSuccessSize() {
        int i = 0;
        for (PhotoTask task : photoTaskList) {
            if (task.getStatus() == PhotoTask.STATUS_ACTIVE) {
                i++;
            }
        }
        return i;
    }

    public int getFailSize() {
        int i = 0;
        for (PhotoTask task : photoTaskList) {
            if (task.getStatus() == PhotoTask.STATUS_FAIL) {
                i++;
            }
        }
        return i;
    }

    /**
     * Only failed tasks go back to STATUS_WAIT; finished ones stay. postStatus returns to ACTIVE
     * unless it is STATUS_CHATTING, which is kept.
     */
    public void resetStatus() {
        for (PhotoTask task : photoTaskList) {
            if (task.getStatus() == PhotoTask.STATUS_FAIL) {
                task.setStatus(PhotoTask.STATUS_WAIT);
            }
        }
        if (postStatus != STATUS_CHATTING) {
            setPostStatus(STATUS_ACTIVE);
        }
    }

    public int getSendSize() {
        int i = 0;
        for (PhotoTask task : photoTaskList) {
            if (task.getStatus() == PhotoTask.STATUS_WAIT) {
                i++;
            }
        }
        return i;
    }

    /**
     * A non-active postStatus is returned unchanged. Otherwise tasks are read in order and the
     * first failed or waiting one decides, so [FAIL, WAIT] yields STATUS_FAIL while [WAIT, FAIL]
     * yields ACTIVE. With none failed or waiting, including an empty list, postStatus becomes 2
     * and later calls return 2 without scanning.
     */
    public short checkPostStatus() {
        if (postStatus != STATUS_ACTIVE) {
            return postStatus;
        }
        for (PhotoTask task : photoTaskList) {
            if (task.getStatus() == PhotoTask.STATUS_FAIL) {
                setPostStatus(STATUS_FAIL);
                return postStatus;
            } else if (task.getStatus() == PhotoTask.STATUS_WAIT) {
                // still uploading
                return STATUS_ACTIVE;
            }
        }
        setPostStatus((short) 2);
        return postStatus;
    }

    /**
     * The only synchronized method; checkPostStatus and the getters read postStatus without taking
     * the lock.
     */
    public synchronized void setPostStatus(short status) {
        postStatus = status;
    }

    public int getmPrivate() {
        return mPrivate;
    }

    public void setmPrivate(int mPrivate) {
        this.mPrivate = mPrivate;
    }

    public List<String> getPlatFormList() {
        return platFormList;
    }

    public boolean isChanged() {
        return isChanged;
    }

    public void setIsChanged(boolean isChanged) {
        this.isChanged = isChanged;
    }

    public String getAtStr() {
        return atStr;
    }

    public void setAtStr(String atStr) {
        this.atStr = atStr;
    }

    public boolean isSoundOff() {
        return soundOff;
    }

    public void setSoundOff(boolean soundOff) {
        this.soundOff = soundOff;
    }

    public int getPostType() {
        return postType;
    }

    public void setPostType(int postType) {
        this.postType = postType;
    }

    public int getPano() {
        return pano;
    }

    public void setPano(int pano) {
        this.pano = pano;
    }

    public Date getTakeDate() {
        return takeDate;
    }

    public void setTakeDate(Date takeDate) {
        this.takeDate = takeDate;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }
}
