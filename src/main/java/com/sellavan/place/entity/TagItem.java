/*
 * Describes a tag placed on an image: its type, name, position (cox, coy) and the side it points
 * to. equals and clone treat every field except tagId as the tag's identity. The class is
 * Serializable, so a whole tag can be passed as one value.
 */
package com.sellavan.place.entity;

import java.io.Serializable;

public class TagItem implements Serializable {
	private long tagId;
	private int tagType = 1;

	private String tagName;
	/**
	 * Both coordinates start at -1 until they are set.
	 */
	private float cox = -1;
	private float coy = -1;
	private int direct = 1;// 0右1左

	public TagItem() {
	}

	public TagItem(int tagType, String label) {
		this.tagType = tagType;
		this.tagName = label;
	}

	public boolean isLeft() {
		return (direct == 1) ? true : false;
	}

	public void setLeft(boolean left) {
		direct = left ? 1 : 0;
	}

	public long getTagId() {
		return tagId;
	}

	public void setTagId(long tagId) {
		this.tagId = tagId;
	}

	public int getTagType() {
		return tagType;
	}

	public void setTagType(int tagType) {
		this.tagType = tagType;
	}

	public String getTagName() {
		return tagName;
	}

	public void setTagName(String tagName) {
		this.tagName = tagName;
	}

	public float getCox() {
		return cox;
	}

	public void setCox(float cox) {
		this.cox = cox;
	}

	public float getCoy() {
		return coy;
	}

	public void setCoy(float coy) {
		this.coy = coy;
	}

	@Override
	public boolean equals(Object object) {
		// Coordinates use exact float equality, so positions that differ by any amount make two
		// tags unequal.
		return object instanceof TagItem
				&& ((TagItem) object).getTagType() == this.getTagType()
				&& (((TagItem) object).getTagName() == null
						? this.getTagName() == null
						: ((TagItem) object).getTagName().equals(this.getTagName()))
				&& ((TagItem) object).getCox() == this.getCox()
				&& ((TagItem) object).getCoy() == this.getCoy()
				&& ((TagItem) object).isLeft() == this.isLeft();
	}

	@Override
	public int hashCode() {
		// Leaving coordinates out keeps the hash consistent with equals; type 1, a null name and
		// left direction give (1*31+0)*31+1 = 962.
		return (tagType * 31 + (tagName == null ? 0 : tagName.hashCode())) * 31 + (isLeft() ? 1 : 0);
	}

	@Override
	public TagItem clone() {
		// The copy keeps tagId at its default of 0, because only the fields compared by equals are
		// copied.
		TagItem tagItem = new TagItem(this.tagType, this.tagName);
		tagItem.setLeft(this.isLeft());
		tagItem.setCox(this.getCox());
		tagItem.setCoy(this.getCoy());
		return tagItem;
	}

	@Override
	public String toString() {
		return "{name:" + tagName + ",type:" + tagType + ",left:" + direct + ",X:" + cox + ",Y:" + coy
				+ ",hashcode:" + hashCode() + "}";
	}

}
