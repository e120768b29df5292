package com.jalrirex.wheel.widget;

public class ArrayWheelAdapter<T> implements WheelAdapter {
	
	// items
	private T items[];
	// length
	private int length;
	// screen width
	private int screenWidth;
	// screen height
	private int screenHeight;
	
	public static final int DEFAULT_LENGTH = -1;
	public static final int SCREENWIDTH = -1;
	public static final int SCREENHEIGHT = -1;
	
    /**
     * Constructor
     * @param items the items
     * @param length the max items length
     */
    public ArrayWheelAdapter(T items[], int length, int screenWidth, int screenHeight) {
        this.items = items;
        this.length = length;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        
	}

    /**
     * Constructor
     * @param items the items
     */
    public ArrayWheelAdapter(T items[]) {
        this(items, DEFAULT_LENGTH, SCREENWIDTH, SCREENHEIGHT);
    }

	@Override
	public String getItem(int index) {
		if (index >= 0 && index < items.length) {
			return items[index].toString();
		}
		return null;
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}

	@Override
	public int getMaximumLength() {
		return length;
	}
	
	
    /**
     * Get the screen width
     * @return the screen width
     */
    public int getScreenWidth(){
    	return screenWidth;
    }
    
    /**
     * Get the screen height
     * @return the screen height
     */
    public int getScreenHeight(){
    	return screenHeight;
    }

}
