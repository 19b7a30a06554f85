/*
 * Turns messages received from the server into stored ServiceMessage rows inside one ORMLite
 * batch. New rows are inserted, and an existing row with the same numeric id is overwritten.
 */
package com.pelrilin.zeens.data.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.pelrilin.zeens.data.bean.ServiceMessage;
import com.pelrilin.zeens.server.items.MessageServerItem;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class ServiceMessageDAO extends BaseDaoImpl<ServiceMessage , Long> {

	public ServiceMessageDAO(ConnectionSource connectionSource,
			Class<ServiceMessage> dataClass) throws SQLException {
		super(connectionSource, dataClass);
	}
	
	/**
	 * Returns the saved messages in input order. A non-numeric id makes Long.parseLong throw
	 * inside the callable, which ORMLite rethrows as SQLException; that exception and any other
	 * SQLException are printed, and the empty list is returned.
	 */
	public List<ServiceMessage> createOrUpdateServiceMessages(
			final ArrayList<MessageServerItem> messagesToSave) {

		List<ServiceMessage> serviceMessages = new ArrayList<ServiceMessage>();
		try {
			// batch everything up into one transaction
			serviceMessages = callBatchTasks(new Callable<List<ServiceMessage>>() {
				@Override
				public List<ServiceMessage> call() throws Exception {

					List<ServiceMessage> list = new ArrayList<ServiceMessage>();
					for (MessageServerItem m : messagesToSave) {
						ServiceMessage serviceMessage = queryForId(Long.parseLong(m.getId()));
						if(serviceMessage==null){
							serviceMessage = new ServiceMessage();
						}
						if(serviceMessage!=null){
							serviceMessage.setId(Long.parseLong(m.getId()));
							serviceMessage.setType(m.getType());
							serviceMessage.setLabel(m.getLabel());
							serviceMessage.setTarget(m.getTarget());
							// The item id comes from the first non-empty value among the
							// publication, title and store ids; for example, an empty publication
							// id and a title id of "42" give 42. If all three are empty, itemId
							// keeps whatever the loaded or new object already holds.
							if(m.getPublicationId()!=null && m.getPublicationId().length()>0){
								serviceMessage.setItemId(Long.parseLong(m.getPublicationId()));
							} else if(m.getTitleId()!=null && m.getTitleId().length()>0){
								serviceMessage.setItemId(Long.parseLong(m.getTitleId()));
							} else if(m.getStoreId()!=null && m.getStoreId().length()>0){
								serviceMessage.setItemId(Long.parseLong(m.getStoreId()));
							}
							createOrUpdate(serviceMessage);
							list.add(serviceMessage);
						}
					}
					return list;
				}
			});
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return serviceMessages;
	}

}
