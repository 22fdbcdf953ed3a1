/*
 * Reports whether a TCP connection to the given host and port can be opened, closing the socket
 * right away. Any failure, including an unknown host, logs the address and returns false.
 */
package com.syrotro.ecp.service.cache.util;

import com.syrotro.ecp.service.log.EcpLogFactory;
import com.syrotro.ecp.service.log.IEcpLog;

import java.io.IOException;
import java.net.Socket;

/** 
 * 检查服务器端口是否联通
 */
public class PortTestUtil {

	private final static IEcpLog LOG = EcpLogFactory.getLog(PortTestUtil.class);
	
	public static boolean checkConnect(String ip, int port){
		Socket socket = null;
		try {
			// A completed constructor means the connect succeeded; the finally block still closes
			// the socket before true reaches the caller.
			socket = new Socket(ip, port);
			return true;
		} catch (Exception ex) {
			if(LOG.isErrorEnabled()){
				LOG.error("检测指定IP地址和端口是否连通失败,指定的服务器地址无法访问["+ip+":"+port+"]");
			}
			return false;
		}finally{
			if(socket!=null){
				try {
					socket.close();
				} catch (IOException e) {
					if(LOG.isErrorEnabled()){
						LOG.error("服务器socked连接关闭异常 ");
					}
				}
			}
		}
	}
}
