/*
 * Holds the per-image state of one upload: the chain of file paths from the original through crop,
 * filter, tag and upload, the current filter and tag settings with backups for undoing edits, and
 * separate statuses for the image, a video and its thumbnail. PostTaskParam creates one per image
 * and reads status, uploadFileName, tempPath and tagItems to count progress and build its image
 * list. clearOldInfo ends an editing round by deleting the filtered temp file and dropping the
 * filter backups.
 */
package com.sellavan.place.param;

import com.sellavan.place.entity.TagItem;
import com.sellavan.place.entity.VideoBean;
import com.sellavan.place.gpuimage.GPUImageFilterTools;
import com.sellavan.place.util.CacheManger;
import com.sellavan.place.util.Detect;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 每张上传图片的处理过程
 *
 */
public class PhotoTask implements Serializable {

    /**
     * Codes shared by status, videoStatus and thumbStatus; PostTaskParam counts tasks by comparing
     * status against these exact values, and setStatus accepts any short without checking.
     */
    public final static short STATUS_ACTIVE = 1;
    public final static short STATUS_WAIT = 2;
    public final static short STATUS_FAIL = 3;
    /**
     * 处理过程：
     * 原图 originPath -> 裁剪图 cropPath -> 滤镜处理图 tempPath
     * -> 标记图 tagPath -> 上传图 uploadFileName
     */
    private String originPath;
    private String cropPath;
    private String tempPath;
    private String uploadFileName;
    //标记图片地址
    private String tagPath;
    //上传状态
    private short status = STATUS_WAIT;
    //滤镜效果
    private GPUImageFilterTools.Filter filter;
    //滤镜调整列表
    private List<GPUImageFilterTools.Filter> adjusterFilterList;
    //原滤镜，修改后可恢复备份
    private List<GPUImageFilterTools.Filter> oldAdjusterFilterList;
    /**
     * Backup paired with oldAdjusterFilterList; clearOldInfo sets both to null together.
     */
    private GPUImageFilterTools.Filter oldFilter;
    //渲染图，用于调整
    private String renderFileName;
    /**
     * The default 1 is always overwritten by the constructor, which receives PostTaskParam's
     * postType, e.g. 2 from its single-path constructor.
     */
    private int type = 1;
    private VideoBean videoBean;
    private String token;
    /**
     * Video upload name, path and token are kept apart from the image's uploadFileName and token,
     * each with its own status below.
     */
    private String videoUploadFileName;
    private String videoUploadPath;
    private String videoUploadToken;
    /**
     * Both start at STATUS_WAIT, like status; nothing in this class changes them.
     */
    private short videoStatus = PhotoTask.STATUS_WAIT;
    private short thumbStatus = PhotoTask.STATUS_WAIT;

    /**
     * Start as empty lists rather than null, so tags can be added at once; the setters can still
     * replace them with null.
     */
    private List<TagItem> tagItems = new ArrayList<TagItem>();
    /**
     * Unlike the filter backups, clearOldInfo leaves this list untouched.
     */
    private List<TagItem> oldTagItems = new ArrayList<>();


    /**
     * Sets only originPath and type; every other path stays null and every status starts at
     * STATUS_WAIT.
     */
    public PhotoTask(String originPath, int type) {
        this.originPath = originPath;
        this.type = type;
    }

    /**
     * Deletes the temp file only when its path is valid, then blanks tempPath and renderFileName
     * to empty strings rather than null; originPath, cropPath, tagPath, uploadFileName and the tag
     * lists keep their values.
     */
    public void clearOldInfo() {
        if (Detect.isValid(tempPath)) {
            CacheManger.deleteFile(new File(tempPath));
        }
        setTempPath("");
        setRenderFileName("");
        setOldAdjusterFilterList(null);
        setOldFilter(null);
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getOriginPath() {
        return originPath;
    }

    public void setOriginPath(String originPath) {
        this.originPath = originPath;
    }

    public String getTempPath() {
        return tempPath;
    }

    public void setTempPath(String tempPath) {
        this.tempPath = tempPath;
    }

    public String getUploadFileName() {
        return uploadFileName;
    }

    public void setUploadFileName(String uploadFileName) {
        this.uploadFileName = uploadFileName;
    }

    public short getStatus() {
        return status;
    }

    public void setStatus(short status) {
        this.status = status;
    }

    public String getRenderFileName() {
        return renderFileName;
    }

    public void setRenderFileName(String renderFileName) {
        this.renderFileName = renderFileName;
    }

    public GPUImageFilterTools.Filter getFilter() {
        return filter;
    }

    public void setFilter(GPUImageFilterTools.Filter filter) {
        this.filter = filter;
    }

    public GPUImageFilterTools.Filter getOldFilter() {
        return oldFilter;
    }

    public void setOldFilter(GPUImageFilterTools.Filter oldFilter) {
        this.oldFilter = oldFilter;
    }

    public List<GPUImageFilterTools.Filter> getAdjusterFilterList() {
        return adjusterFilterList;
    }

    /**
     * Keeps the caller's list itself, not a copy, so to back it up in oldAdjusterFilterList a
     * caller has to store a separate list or later edits will change the backup too.
     */
    public void setAdjusterFilterList(List<GPUImageFilterTools.Filter> adjusterFilterList) {
        this.adjusterFilterList = adjusterFilterList;
    }

    public List<GPUImageFilterTools.Filter> getOldAdjusterFilterList() {
        return oldAdjusterFilterList;
    }

    public void setOldAdjusterFilterList(List<GPUImageFilterTools.Filter> oldAdjusterFilterList) {
        this.oldAdjusterFilterList = oldAdjusterFilterList;
    }

    public String getCropPath() {
        return cropPath;
    }

    public void setCropPath(String cropPath) {
        this.cropPath = cropPath;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public VideoBean getVideoBean() {
        return videoBean;
    }

    public void setVideoBean(VideoBean videoBean) {
        this.videoBean = videoBean;
    }

    public String getVideoUploadFileName() {
        return videoUploadFileName;
    }

    public void setVideoUploadFileName(String videoUploadFileName) {
        this.videoUploadFileName = videoUploadFileName;
    }

    public String getVideoUploadPath() {
        return videoUploadPath;
    }

    public void setVideoUploadPath(String videoUploadPath) {
        this.videoUploadPath = videoUploadPath;
    }

    public String getVideoUploadToken() {
        return videoUploadToken;
    }

    public void setVideoUploadToken(String videoUploadToken) {
        this.videoUploadToken = videoUploadToken;
    }

    public short getVideoStatus() {
        return videoStatus;
    }

    public void setVideoStatus(short videoStatus) {
        this.videoStatus = videoStatus;
    }

    public short getThumbStatus() {
        return thumbStatus;
    }

    public void setThumbStatus(short thumbStatus) {
        this.thumbStatus = thumbStatus;
    }

    public List<TagItem> getTagItems() {
        return tagItems;
    }

    public void setTagItems(List<TagItem> tagItems) {
        this.tagItems = tagItems;
    }

    public List<TagItem> getOldTagItems() {
        return oldTagItems;
    }

    public void setOldTagItems(List<TagItem> oldTagItems) {
        this.oldTagItems = oldTagItems;
    }

    public String getTagPath() {
        return tagPath;
    }

    public void setTagPath(String tagPath) {
        this.tagPath = tagPath;
    }
}
