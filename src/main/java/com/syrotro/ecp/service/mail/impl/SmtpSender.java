/*
 * Sends EcpMail messages over SMTP with one MailboxConfig. The string and array overloads wrap
 * their arguments into an EcpMail and end in send(EcpMail), which switches the thread context
 * class loader and calls send(EcpMail[]); that builds a new SmtpSender with the same config and
 * passes its asynSend method to ExecutorUtil. syncSend skips the executor and runs asynSend on the
 * calling thread. asynSend opens one transport, builds each message with getMessage and sends them
 * in order.
 */
package com.syrotro.ecp.service.mail.impl;

import com.syrotro.ecp.service.exception.EcpRuntimeException;
import com.syrotro.ecp.service.log.EcpLogFactory;
import com.syrotro.ecp.service.log.IEcpLog;
import com.syrotro.ecp.service.mail.EcpMail;
import com.syrotro.ecp.service.mail.IMailSender;
import com.syrotro.ecp.service.mail.MailboxConfig;
import com.syrotro.ecp.service.tool.ClassUtil;
import com.syrotro.ecp.service.tool.EncodeUtil;
import com.syrotro.ecp.service.tool.ExecutorUtil;
import com.syrotro.ecp.service.tool.StringUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Address;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;

public final class SmtpSender implements IMailSender {
    
	private final static IEcpLog LOG = EcpLogFactory.getLog(SmtpSender.class);
	
    private MailboxConfig mailboxConfig;


    public SmtpSender(MailboxConfig newmailboxConfig) {
        this.mailboxConfig = newmailboxConfig;
    }
    
	@Override
    public void send(String to, String subject, String text) {
    	send(to, subject, text, false);
    }
    

    @Override
	public void send(String to, String subject, String text, boolean html){
		String[] tos = to.split(";");
		send(tos, subject, text, html);
    }
    
    @Override
	public void send(String[] to, String subject, String text){
		send(to, subject, text, false);
    }
	
    @Override
	public void send(String[] to, String subject, String text, boolean html){
		EcpMail mail = new EcpMail();
		mail.setTo(to);
		mail.setSubject(subject);
		mail.setText(text);
		mail.setHtml(html);
		send(mail);
    }
    
    @Override
    public void send(EcpMail mail){
    	  EcpMail[] mails = new EcpMail[]{mail};
    	  // The context class loader is set to this class's loader while sending and put back in
    	  // finally, which happens only when a previous loader was returned.
    	  ClassLoader origCL = null;
    	  try {
    		  origCL = changeCL(this.getClass().getClassLoader());
    	      send(mails);
    	  } finally {
    	      if (origCL != null) {
    	          changeCL(origCL);
    	      }
    	  }
    }
    
    @Override
    public void syncSend(EcpMail mail){
    	// Same class loader handling as send(EcpMail), but asynSend runs directly here, so SMTP
    	// errors reach the caller.
    	EcpMail[] mails = new EcpMail[]{mail};
  	  	ClassLoader origCL = null;
  	  	try {
  	  		origCL = changeCL(this.getClass().getClassLoader());
  	  		asynSend(mails);
  	  	} finally {
  	  		if (origCL != null)
  	  		{
  	  			changeCL(origCL);
  	  		}
  	  	}
    }

	/**
	 * Installs the given loader on the current thread and returns the one it replaced, which
	 * callers pass back in to undo the change.
	 */
	private ClassLoader changeCL(ClassLoader cl) {
	    ClassLoader tcl = Thread.currentThread().getContextClassLoader();
	    Thread.currentThread().setContextClassLoader(cl);
	    return tcl;
	}
    
    @Override
	public void send(EcpMail[] mails){	
    	Object[] params = new Object[] { mails };	
    	try {
    		// A new sender is made by reflection from the same config, and asynSend is looked up
    		// by name and parameter type, so renaming it or changing its signature makes
    		// getDeclaredMethod fail here.
    		Object obj = ClassUtil.createObject(this.getClass(), new Object[] { this.mailboxConfig });
    		Method method = SmtpSender.class.getDeclaredMethod("asynSend", new Class[] { EcpMail[].class });   
    		
    		ExecutorUtil.asyExecuteLocalServiceWithECPBySidNoBlock(obj, method, params, "SmtpSender");
    	} catch (Exception e) {
    	// Any failure while preparing or handing over the task is printed and rethrown with the
    	// SEND_FAIL key.
    	EcpRuntimeException exp = new EcpRuntimeException("service.SmtpSender_SEND_FAIL", "邮件发送失败.", e, new Object[] { });
    	exp.printStackTrace();
    	throw exp;
    	}
	}
    
	/**
     * 异步发送
     * @param mails
     */
	@Override
    public void asynSend(EcpMail[] mails) {
    	Session session = null;
        // With auth the authenticator supplies user and password; without it the session gets only
        // the config's properties.
        if (this.mailboxConfig.isAuth()) {
            MailboxAuthenticator authenticator = new MailboxAuthenticator(this.mailboxConfig);
            session = Session.getInstance(this.mailboxConfig.toProperties(), authenticator);
        } else {
            session = Session.getInstance(this.mailboxConfig.toProperties());
        }
        
        Transport transport = null;
        try{
        	// The transport protocol is fixed to smtp whatever the config holds.
        	transport = session.getTransport("smtp");
        	transport.connect();
        	EcpMail mail = null;
        	Message message = null;
        	// Mails go out in array order over one connection; an exception stops the loop, so
        	// earlier mails stay sent and later ones are skipped.
        	for(int i = 0; i < mails.length; i++){
        		mail = mails[i];
        		message = getMessage(mail, session);
        		// getAllRecipients covers TO, CC and BCC together.
        		transport.sendMessage(message, message.getAllRecipients());
        	}
        	transport.close();
        }catch(Exception e){
        	EcpRuntimeException exp = new EcpRuntimeException("service.SmtpSender_SEND_FAIL", "邮件发送失败.", e, new Object[] {});
        	exp.printStackTrace();
        	throw exp;
        }finally{
        	// Closes the transport only when an exception left it connected; after the normal
        	// close isConnected is false.
        	if(transport != null && transport.isConnected()){
        		try{
        			transport.close();
        		}catch(Exception ce){
        			// The send outcome is already decided; a failed close is not reported.
        		}
        	}
        }
    }
    
    /**
     * 获取一封邮件
     * @param mail
     * @param session
     * @return
     * @throws Exception
     */
    private Message getMessage(EcpMail mail, Session session) throws Exception{
        Message message = new MimeMessage(session);
        
        // The From address comes from the reply-to text when present, otherwise from the login
        // user; see getFrom.
        String from=getFrom(mail.getReplyTo(),mailboxConfig.getUser());//去邮件昵称
        
        message.setFrom(new InternetAddress(from));
        message.setRecipients(Message.RecipientType.TO, toAddress(mail.getTo()));
        
        if((null != mail.getCc()) && (mail.getCc().length > 0)){
        message.setRecipients(Message.RecipientType.CC, toAddress(mail.getCc()));
        }
        if((null != mail.getBcc()) && (mail.getBcc().length > 0)){
        message.setRecipients(Message.RecipientType.BCC, toAddress(mail.getBcc()));
        }
        message.setSubject(mail.getSubject());
        
        // The body is always multipart: the text as first part, then one part per attached file.
        MimeMultipart multipart = new MimeMultipart();
        MimeBodyPart textBody = new MimeBodyPart();
        if(mail.isHtml()){
        	// HTML uses the mail's encoding as charset, e.g. "text/html;charset=UTF-8"; plain text
        	// is set without an explicit charset.
        	textBody.setContent(mail.getText(), "text/html;charset=" + mail.getEncoding());
        }else{
        	textBody.setText(mail.getText());
        }
        multipart.addBodyPart(textBody);
        
        List<File> attachment = mail.getAttachment();
        if((null != attachment) && (attachment.size() > 0)){
        	MimeBodyPart attachmentBody;
           	Iterator<File> iterator = mail.getAttachment().iterator();
           	File file;
           	FileDataSource fds;
           	while(iterator.hasNext()){
           		file = iterator.next();
           		fds = new FileDataSource(file);
           		attachmentBody = getAttachmentBody(mail,fds);
           		multipart.addBodyPart(attachmentBody);
           	}
        }
        
        message.setContent(multipart);
        return message;
    }
    
    /**
     * sender的名称
     * @param replyTo
     * @param userName
     * @return
     */
    private String getFrom(String replyTo,String userName){
    	if(StringUtil.isNullOrTrimEmptyString(replyTo)){//去登录名
    		return userName; 
    	}
    	
    	//判断是不是合法邮箱
    	if(replyTo.contains("@")){
    		// Any text containing @ is used as the address as it stands.
    		return replyTo;
    	}else{
    		String nickName="";
    		try {
    			nickName=MimeUtility.encodeText(replyTo);
			} catch (UnsupportedEncodingException e) {
				//不管什么原因 只用登录名来发送
				return userName;
			}
    		//拼接正确格式
    		return new StringBuilder(nickName).append(" <").append(userName).append(">").toString();
    	}
    }
    
    /**
     * 封装附件BodyPart
     * @param mail
     * @return
     * @throws Exception
     */
    private MimeBodyPart getAttachmentBody(EcpMail mail,FileDataSource fds) throws Exception{
    	MimeBodyPart attachmentBody = new MimeBodyPart();
		attachmentBody.setDataHandler(new DataHandler(fds));
		// The file name is written as an RFC 2047 encoded word in the mail's encoding by
		// encodeAttachmentFileName.
		attachmentBody.setFileName(encodeAttachmentFileName(fds.getName(),mail.getEncoding()));
		
		// Logs the name before and after encoding so wrong attachment names can be traced.
		if(LOG.isInfoEnabled()) {
			String fileName = attachmentBody.getFileName();
			StringBuilder sb = new StringBuilder();
			sb.append("附件文件名编码前的名称：");
			sb.append(fds.getName());
			sb.append(",encoding=");
			sb.append(mail.getEncoding());
			sb.append(",附件文件名编码后的名称：");
			sb.append(fileName);
			LOG.info(sb.toString());
		}
		
		return attachmentBody;
    }
    
    private Address[] toAddress(String[] recipients) throws AddressException {
        // Each string is parsed by InternetAddress; one malformed entry throws AddressException
        // and stops the whole message.
        Address[] addresses = new InternetAddress[recipients.length];
        for (int i = 0; i < recipients.length; i++) {
            addresses[i] = new InternetAddress(recipients[i]);
        }
        return addresses;
    }
    
    /**
     * 对附件文件名进行编码
     *@param originFileName 原文件名
     *@param encoding 编码格式
     *@throws UnsupportedEncodingException
     */
    private String encodeAttachmentFileName(String originFileName,String encoding) throws UnsupportedEncodingException{
        // Builds =?charset?B?base64?= from the name's bytes in that charset and strips any CR or
        // LF from the encoder output so the header stays on one line; an unknown charset throws
        // UnsupportedEncodingException.
        return ("=?" + encoding + "?B?" + EncodeUtil.encodeBytes(originFileName.getBytes(encoding)) + "?=")
                .replaceAll("\r\n", "").replaceAll("\n", "").replaceAll("\r", "");
    }
}
