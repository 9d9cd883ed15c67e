package com.quaralia.frame.core.http;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * 访问WebservcieClietn客户端类
 * 
 */
public class SoapClient {
	private String endpoint="";
	private String namespace="";
	private String methodName ="";
	private SoapObject soapRequest;
	
	/**
	 * 构造方法
	 * @param webServiceUrl WebService的Url地址
	 * @param namespace 命名空间
	 * @param methodName Soap的方法名
	 */
	public SoapClient(String webServiceUrl,String methodName,String namespace ){
		endpoint = webServiceUrl;
		this.namespace = namespace;
		this.methodName = methodName;
		soapRequest = new SoapObject(this.namespace, this.methodName);
	}
	
	/**
	 * 设置参数
	 * @param name 参数名
	 * @param value 参数值
	 */
	public void setProperty(String name,Object value){
		soapRequest.addProperty(name,value);
	}
	
	/**
	 * 进行访问
	 * @return 调用结果
	 */
	public String callService(){
		// Stays null if the call or reading the response throws.
		String result = null;
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		// Makes ksoap2 encode parameters in the form .NET web services expect.
		envelope.dotNet = true;
		envelope.setOutputSoapObject(soapRequest);
		HttpTransportSE httpTransportSE = new HttpTransportSE(endpoint);
		try {
			// The SOAPAction is the namespace and method name joined directly, so any separator
			// must already end the namespace.
			httpTransportSE.call(namespace+methodName, envelope);
			result = envelope.getResponse().toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

}
