/*
 * Receives a successful server reply text with the process id its request carried.
 */
package com.quadavik.spinimation.servercommunication;

/**
 * This interface is use to define the method to get server response through webservice.
 */
public interface IServerResponse {
	public void serverResponse(String response, int processId);
}
