/*
 * Stores one Images row per file path through greenDAO, holding its upload status as the enum's
 * name and, once uploaded, the upload date. findByPath is the single lookup that delete and
 * updateUploadStatus rely on, so each treats a path as matching at most one row.
 */
package com.raltatec.ourphotoalbum.db.service;

import com.raltatec.ourphotoalbum.db.dao.DaoSession;
import com.raltatec.ourphotoalbum.db.dao.ImagesDao;
import com.raltatec.ourphotoalbum.db.model.Images;
import com.raltatec.ourphotoalbum.db.model.Images.UploadStatus;

import java.util.Date;

public class ImagesDBService {
	
	private static final String TAG = "MSG_DAO";
	
	private ImagesDao basicDAO;

	public ImagesDBService(DaoSession session){
		basicDAO = session.getImagesDao();
	}
	
	public void delete(String path) {
		Images oldImage = findByPath(path);
		if (oldImage != null){
			basicDAO.delete(oldImage);	
		} 
	}
	
	public Images findByPath(String path){
		return basicDAO.queryBuilder().where(ImagesDao.Properties.Path.eq(path)).build().unique();
	}

 	/**
 	 * Upserts the row for path and returns its id; marking an already uploaded row as uploaded
 	 * again changes nothing, so the first upload date is kept.
 	 */
 	public long updateUploadStatus(String path, UploadStatus status){
		long id;
		Images im = findByPath(path);
		if (im != null){
			// already uploaded: nothing to change
			if (status == UploadStatus.uploaded && im.getUploadStatus().equals(UploadStatus.uploaded.name())){
				id = im.getId();
			} else {
				im.setUploadStatus(status.name());
				if (status == UploadStatus.uploaded){
					im.setUploadDate(new Date());
				}
				basicDAO.update(im);
				id = im.getId();	
			}
		} else {
			Images i = new Images();
			i.setPath(path);
			i.setUploadStatus(status.name());
			if (status == UploadStatus.uploaded){
				i.setUploadDate(new Date());
			}
			basicDAO.insert(i);
			id = i.getId();
		}
		return id;
	}
	
}
