/*
 * Response holder carrying one Topic in its payload beside the SimpleResult status fields.
 */
package com.sellavan.place.param;

import com.sellavan.place.entity.Topic;

public class TopicDetailResult extends SimpleResult {

    private DataEntity data;

    public DataEntity getData() {

        return data;
    }
    
    /**
     * Static, unlike the other payload classes here, so it can be created without an enclosing
     * result.
     */
    public static class DataEntity{
        private Topic topic;

        public Topic getTopic() {
        
            return topic;
        }
        

    }
}
