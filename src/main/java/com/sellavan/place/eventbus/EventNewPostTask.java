/*
 * Event carrying the PostTaskParam for a new post task. Unlike most events here, the parameter can
 * be replaced after construction through the setter.
 */
package com.sellavan.place.eventbus;

import com.sellavan.place.param.PostTaskParam;

/**
 * 启动上传任务
 * */
public class EventNewPostTask {

    private PostTaskParam photoPostParam;

    public EventNewPostTask(PostTaskParam photoPostParam) {
        this.photoPostParam = photoPostParam;
    }

    public PostTaskParam getPhotoPostParam() {
        return photoPostParam;
    }

    public void setPhotoPostParam(PostTaskParam photoPostParam) {
        this.photoPostParam = photoPostParam;
    }
}
