/*
 * Holds one comment's id, text, author name, date-time, author image and author id as strings,
 * with getters and setters, and orders comments by id read as an integer.
 */
package com.quadavik.spinimation.alladapters;

public class CommentItem implements Comparable<CommentItem> {

	private String strCommentId=null;	
	private String strComment=null;
	private String strUsername=null;
	private String strDateTime=null;
	private String strUserImage=null;
	private String strUserID=null;
	

	/**
	 * Values are stored as given; compareTo and the adapter's id parsing and author check rely on
	 * the id and author id being set.
	 */
	public CommentItem(String strCommentId,String strComment,String strUsername,String strDateTime,String strUserImage,String strUserID)
	{
		this.strCommentId=strCommentId;
		this.strComment=strComment;
		this.strUsername=strUsername;
		this.strDateTime=strDateTime;
		this.strUserImage=strUserImage;
		this.strUserID=strUserID;
	}


	public String getStrUserID() {
		return strUserID;
	}


	public void setStrUserID(String strUserID) {
		this.strUserID = strUserID;
	}


	public String getStrCommentId() {
		return strCommentId;
	}


	public void setStrCommentId(String strCommentId) {
		this.strCommentId = strCommentId;
	}


	public String getStrComment() {
		return strComment;
	}


	public void setStrComment(String strComment) {
		this.strComment = strComment;
	}


	public String getStrUsername() {
		return strUsername;
	}


	public void setStrUsername(String strUsername) {
		this.strUsername = strUsername;
	}


	public String getStrDateTime() {
		return strDateTime;
	}


	public void setStrDateTime(String strDateTime) {
		this.strDateTime = strDateTime;
	}


	public String getStrUserImage() {
		return strUserImage;
	}


	public void setStrUserImage(String strUserImage) {
		this.strUserImage = strUserImage;
	}


	// orders comments by their numeric id
	public int compareTo(CommentItem another) {
		 // Ids "12" and "7" give 12 - 7 = 5, so 12 sorts after 7, unlike plain string order; a
		 // non-numeric id on either side makes parseInt throw NumberFormatException.
		 return Integer.parseInt(strCommentId) -  Integer.parseInt(another.getStrCommentId());
    }
	
}
