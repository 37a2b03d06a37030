/*
 * Holds one spin media item as strings (media id, image link, height, width, type and category
 * id), set through the constructor or the setters. Items order numerically by media id, so a
 * sorted list follows id order.
 */
package com.quadavik.spinimation.alladapters;

public class SpinItemadapter implements Comparable<SpinItemadapter>{
	private String str_MedeaId=null,str_Imagelink=null,str_ImgHeight=null,str_ImgWidth=null,str_type=null,str_cat_id=null;
	
    
	public SpinItemadapter(String str_MedeaId, String str_Imagelink,
			String str_ImgHeight, String str_ImgWidth,String str_type,String str_cat_id) {
		super();
		this.str_MedeaId = str_MedeaId;
		this.str_Imagelink = str_Imagelink;
		this.str_ImgHeight = str_ImgHeight;
		this.str_ImgWidth = str_ImgWidth;
		this.str_type=str_type;
		this.str_cat_id=str_cat_id;
	}

	

	public String getStr_cat_id() {
		return str_cat_id;
	}



	public void setStr_cat_id(String str_cat_id) {
		this.str_cat_id = str_cat_id;
	}



	public String getStr_type() {
		return str_type;
	}
	public void setStr_type(String str_type) {
		this.str_type = str_type;
	}
	public String getStr_MedeaId() {
		return str_MedeaId;
	}
	public void setStr_MedeaId(String str_MedeaId) {
		this.str_MedeaId = str_MedeaId;
	}
	public String getStr_Imagelink() {
		return str_Imagelink;
	}
	public void setStr_Imagelink(String str_Imagelink) {
		this.str_Imagelink = str_Imagelink;
	}
	public String getStr_ImgHeight() {
		return str_ImgHeight;
	}
	public void setStr_ImgHeight(String str_ImgHeight) {
		this.str_ImgHeight = str_ImgHeight;
	}
	public String getStr_ImgWidth() {
		return str_ImgWidth;
	}
	public void setStr_ImgWidth(String str_ImgWidth) {
		this.str_ImgWidth = str_ImgWidth;
	}

	@Override
	public int compareTo(SpinItemadapter another) {
		// Both ids are parsed as decimal ints, so a null or non-numeric id throws
		// NumberFormatException. Ids "2" and "10" give 2-10 = -8, so "2" sorts before "10", which
		// plain string order would not do.
		return Integer.parseInt(str_MedeaId)-Integer.parseInt(another.str_MedeaId);
	}



	
	
}
