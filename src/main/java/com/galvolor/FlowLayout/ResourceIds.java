package com.galvolor.FlowLayout;

/**
 * Resource ids used by the FlowLayout library.
 * 
 */
public final class ResourceIds {
	
	/**
	 * Id resources.
	 * 
	 */
	public static final class TagIds {

		public static final int item_tag = 0x7f04004e;
	}
	
	/**
	 * Styleable attributes of FlowLayout and their indices.
	 * 
	 */
	public static final class FlowLayoutStyleable {
		/**
		 * Must match this attribute's position in the FlowLayout array.
		 */
		public static final int FlowLayout_horizontal_spacing = 0;
		public static final int FlowLayout_vertical_spacing = 1;
		/**
		 * Element order fixes the index constants above; reordering changes which attribute each
		 * index reads.
		 */
		public static final int[] FlowLayout = new int[] {
			0x7f0100ae,
			0x7f0100af };
	}
}
