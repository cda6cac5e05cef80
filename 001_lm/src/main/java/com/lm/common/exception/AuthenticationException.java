/*
 * Signals a sign-in or sign-out failure and has one constructor for each cause: staff slots at
 * their maximum, a bad login or password, access from a client that is not staff, or an error
 * thrown by another class. Each constructor records the class that raised the exception. Callers
 * tell the causes apart with hasMaxSlot, hasLogin and hasOtherThrown.
 */
package com.lm.common.exception;

import com.lm.common.config.Config;

public class AuthenticationException extends Exception
{
	private static final long serialVersionUID = 8230724620630552649L;
	
	private int maxSlot = 0;
	private String login = null;	
	private Class classCause = null;	
	private boolean other = false;
	
	public AuthenticationException(int maxSlot, Class classCause){
		super("[Authentication] : Staff slots reach max(" + maxSlot + ")");
		this.maxSlot = maxSlot;
		this.classCause = classCause;
	}
	
	public AuthenticationException(String login, Class classCause){
		super("[Authentication] : Invalid login(" + login + ") or it's password");
		this.login = login;
		this.classCause = classCause;
	}
	
	/**
	 * The message takes the client host address from Config.getClientIp(). No login or slot count
	 * is recorded, so hasMaxSlot and hasLogin both return false.
	 */
	public AuthenticationException(boolean showIp, Class classCause){
		super("[Authentication] : Invalid access from none of staff for client " + Config.getClientIp().getHostAddress());
		this.classCause = classCause;
	}
	
	/**
	 * Also stores the login, so hasLogin is true here as well; check hasOtherThrown first to tell
	 * this case from a bad login.
	 */
	public AuthenticationException(String login, Throwable throwable, Class classCause){
		super("[Authentication] : occurs problem from other related class while signing(in/out) '" + login + "'", throwable);
		this.login = login;
		this.classCause = classCause;
		this.other 		= true;
	}
	
	/**
	 * True only for a positive slot count, so the slot constructor given 0 is not reported as a
	 * slot failure.
	 */
	public boolean hasMaxSlot(){
		if (this.maxSlot > 0)
			return true;
		else
			return false;
	}
	
	public boolean hasLogin(){
		if (this.login != null)
			return true;
		else
			return false;
	}
	
	public int getMaxSlot(){
		return maxSlot;
	}
	
	public String getLogin(){
		return login;
	}
	
	public Class getClassCause(){
		return this.classCause;
	}
	
	public boolean hasOtherThrown(){
		return other;
	}
}
