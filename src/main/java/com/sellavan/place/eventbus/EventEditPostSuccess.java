/*
 * Event wrapping one edited Post in a public field set by the constructor.
 */
package com.sellavan.place.eventbus;

import com.sellavan.place.entity.Post;

public class EventEditPostSuccess {

    public EventEditPostSuccess(Post post) {
        this.post = post;
    }

    public Post post;

}
