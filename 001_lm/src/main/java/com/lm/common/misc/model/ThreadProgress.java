/*
 * Holds the state a long-running task shares with a progress display: title, message, images, a
 * counter against a maximum, a queue of detail lines, any exception and a result object. The
 * worker raises progress and pushes details while the display reads the percentage and drains
 * details with pullDetail; stop interrupts the thread stored as blinker.
 */
package com.lm.common.misc.model;

import java.util.List;
import java.util.Vector;

// Progress Bar
public class ThreadProgress {
	
	/**
	 * Volatile so threads reading it see the latest value, including the null written by stop.
	 */
	private volatile Thread blinker = null;
	
	private String title = "";
	private String detailImageName = "";
	private String message = "";
	private List detail = null; // entries prefixed with "e" (error) or "i" (info)
	private int maxDetail = -1;
	private String imagePath = "";
	private String imageName = "";
	private int progress = 0;
	private int maxProgress = 0;

	private float floatMaxProgress = 0;
	
	private Exception exception;
	
	private Object object;
	
	public ThreadProgress(){
		detail = new Vector();
	}
	
	public void setImage(String imagePath, String imageName){
		this.imagePath = imagePath;
		this.imageName = imageName;
	}
	
	public Thread getBlinker() {
		return blinker;
	}

	public void setBlinker(Thread blinker) {
		this.blinker = blinker;
	}
	
	public String getImageName() {
		return imageName;
	}
	
	public void setImageName(String imageName) {
		this.imageName = imageName;
	}
	
	public String getImagePath() {
		return imagePath;
	}
	
	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}
	
	/**
	 * Needs a thread set through setBlinker first; otherwise blinker is null and this throws
	 * NullPointerException.
	 */
	public void stop(){
		blinker.interrupt();
		blinker = null;
	}
	
	public int getMaxProgress() {
		return maxProgress;
	}
	
	/**
	 * Divides by a float copy of the maximum to keep fractions: progress 3 of 12 gives 25.0, and a
	 * maximum of 0 gives NaN or Infinity instead of an exception.
	 */
	public float getPercent(){
		return getProgress() * 100 / floatMaxProgress;
	}
	
	/**
	 * Also resets progress to 0, so call it before counting starts.
	 */
	public void setMaxProgress(int maxProgress) {
		this.maxProgress = maxProgress;
		this.floatMaxProgress = maxProgress;
		this.progress = 0;
	}
	
	public String getMessage() {
		return message;
	}
	
	public void setMessage(String message) {
		this.message = message;
	}
	
	public int getProgress() {
		return progress;
	}
	
	public void incProgress() {
		this.progress++;
	}
	
	public void incProgress(int additionalValue) {
		this.progress += additionalValue;
	}
	
	public String getDetailImageName(){
		return this.detailImageName;
	}
	
	public String getTitle(){
		return title;
	}
	
	public void setDetailImageName(String detailImageName){
		this.detailImageName = detailImageName;
	}
	
	public void setTitle(String title){
		this.title = title;
	}

	public Exception getException() {
		return exception;
	}

	public void setException(Exception exception) {
		this.exception = exception;
	}
	
	public boolean isRemainDetail(){
		if(detail.size() > 0){
			return true;
		}
		return false;
	}
	
	/**
	 * Removes from the head, so details come out in push order with their e or i prefix still
	 * attached.
	 */
	public String pullDetail(){
		if(isRemainDetail()){
			String string = detail.get(0).toString();
			detail.remove(0);
			return string;
		}else{
			return null;
		}
	}
 	
	/**
	 * Details are kept only while maxDetail is positive; with the default of -1 they are dropped,
	 * and only the sign of maxDetail is checked here.
	 */
	private void pushDetail(String detail, boolean red){
		if(isUseDetail() && detail != null){
			// Combine detail
			if(red){
				this.detail.add("e" + detail);
			}else{
				this.detail.add("i" + detail);
			}
		}
	}
	
	public void pushErrorDetail(String detail){
		pushDetail(detail, true);
	}
	
	public void pushInfoDetail(String detail){
		pushDetail(detail, false);
	}
	
	public boolean isUseDetail(){
		if(maxDetail > 0) return true;
		return false;
	}
	
	public int getMaxDetail(){
		return maxDetail;
	}
	
	public void setMaxDetail(int maxDetail){
		this.maxDetail = maxDetail;
	}

	public Object getObject() {
		return object;
	}

	public void setObject(Object object) {
		this.object = object;
	}
	
}
