package com.sellavan.place.adapter;

/**
 * Adapter side of a drag-to-reorder grid. The grid calls it to move items and to hide the cell
 * being dragged.
 */
public interface DragGridBaseAdapter {
	/**
	 * reorder items
	 * 
	 * @param oldPosition
	 * @param newPosition
	 */
	public void reorderItems(int oldPosition, int newPosition);
	
	/**
	 * set the hide item
	 * 
	 * @param hidePosition
	 */
	public void setHideItem(int hidePosition);
}
