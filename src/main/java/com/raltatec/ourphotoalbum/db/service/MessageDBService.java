package com.raltatec.ourphotoalbum.db.service;

import com.raltatec.ourphotoalbum.db.dao.DaoSession;
import com.raltatec.ourphotoalbum.db.dao.MessageDao;
import com.raltatec.ourphotoalbum.db.model.Message;

import java.util.Collection;
import java.util.List;

public class MessageDBService {
	
	private static final String TAG = "MSG_DAO";
	
	private MessageDao basicDAO;

	public MessageDBService(DaoSession session){
		basicDAO = session.getMessageDao();
	}
	
	/**
	 * A non-null id means the message was already inserted, so it is rejected rather than inserted
	 * twice.
	 */
	public long add(Message m) {
		if (m.getId() == null) {
			basicDAO.insert(m);
			return m.getId();
		} else {
			throw new RuntimeException("Non Null Id, The message is already added. Did you want to update ?");
		}
		
	}

	/**
	 * Two messages count as the same when trip id, owner MAC, entity name, actor MAC and action
	 * date all match; other fields are not compared.
	 */
	public boolean alreadyExists(Message message){
		boolean alreadyExists = false;
		Message m = basicDAO.queryBuilder().where(MessageDao.Properties.GeneratedTripId.eq(message.getGeneratedTripId())
				, MessageDao.Properties.EntityOwnerMac.eq(message.getEntityOwnerMac())
				, MessageDao.Properties.EntityName.eq(message.getEntityName())
				, MessageDao.Properties.ActorMac.eq(message.getActorMac())
				, MessageDao.Properties.ActionDate.eq(message.getActionDate())
				).build().unique();
		if (m != null){
			alreadyExists = true;
		}
		return alreadyExists;
	}
	
	/**
	 * Uses the same three keys as delete and findByEntity, so the count matches the rows those
	 * see.
	 */
	public long countByEntity(String generatedTripId, String entityOwnerMac, String entityName){
		return  basicDAO.queryBuilder().where(
				MessageDao.Properties.GeneratedTripId.eq(generatedTripId),
				MessageDao.Properties.EntityOwnerMac.eq(entityOwnerMac),
				MessageDao.Properties.EntityName.eq(entityName)
				).count();
	}

	public void delete(String generatedTripId, String entityOwnerMac, String entityName) {
		List<Message> messages = basicDAO.queryBuilder().where(
								MessageDao.Properties.GeneratedTripId.eq(generatedTripId),
								MessageDao.Properties.EntityOwnerMac.eq(entityOwnerMac),
								MessageDao.Properties.EntityName.eq(entityName)
						).build().list();
		// The array is sized to the list, so toArray fills it in place; an empty list gives an
		// empty array.
		Message[] arr = new Message[messages.size()];
		// All matching messages go in one call, so the batch is removed together.
		basicDAO.deleteInTx(messages.toArray(arr));
		
	}
	/**
	 * Returns every message, with no trip or entity filter.
	 */
	public List<Message> fetchMasterList() {
		return basicDAO.queryBuilder().orderAsc(MessageDao.Properties.ActionDate)
				.build().list();
	}

	/**
	 * List all messages for a given trip and entity, ordered by action date.
	 * @param generatedTripId . generated ID of the trip
	 * @param entityName . name of the entity
	 * @param entityOwnerMac . mac address of the owner entity
	 * @return matching messages
	 */
	public List<Message> findByEntity(String generatedTripId, String entityOwnerMac, String entityName) {
		List<Message> msgs = basicDAO.queryBuilder().where(
				MessageDao.Properties.GeneratedTripId.eq(generatedTripId), 
				MessageDao.Properties.EntityOwnerMac.eq(entityOwnerMac),
				MessageDao.Properties.EntityName.eq(entityName)
				).orderAsc(MessageDao.Properties.ActionDate).build().list();
		return msgs;
	}
	
	
	
	/**
	 * List all unread messages for a given trip and entity, ordered by action date.
	 * @param generatedTripId . generated ID of the trip
	 * @param entityName . name of the entity
	 * @param entityOwnerMac . mac address of the owner entity
	 * @return matching unread messages
	 */
	public List<Message> findByEntityUnread(String generatedTripId, String entityOwnerMac, String entityName) {
		List<Message> msgs = basicDAO.queryBuilder().where(
				MessageDao.Properties.GeneratedTripId.eq(generatedTripId), 
				MessageDao.Properties.EntityOwnerMac.eq(entityOwnerMac),
				MessageDao.Properties.EntityName.eq(entityName),
				MessageDao.Properties.Read.eq(false)
				).orderAsc(MessageDao.Properties.ActionDate).build().list();
		return msgs;
	}
	
	/**
	 * Writes the whole collection in one batch; each message must already have an id.
	 */
	public void update(Collection<Message> messages){
		basicDAO.updateInTx(messages);
	}
}
