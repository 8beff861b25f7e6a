/*
 * Top-level Gson model of the base-config reply: a Servers object, a list of config domain
 * strings, an Alert and a version string, each filled from the JSON key named in its annotation.
 */
package com.cyvalor.starepaper.models.baseconfig;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UrlBaseConfigResponse{

	@SerializedName("servers")
	private Servers servers;

	/**
	 * Stays null, not empty, when the reply has no config_domains key, so callers must check
	 * before iterating over it.
	 */
	@SerializedName("config_domains")
	private List<String> configDomains;

	@SerializedName("alert")
	private Alert alert;

	@SerializedName("version")
	private String version;

	public void setServers(Servers servers){
		this.servers = servers;
	}

	public Servers getServers(){
		return servers;
	}

	public void setConfigDomains(List<String> configDomains){
		this.configDomains = configDomains;
	}

	public List<String> getConfigDomains(){
		return configDomains;
	}

	public void setAlert(Alert alert){
		this.alert = alert;
	}

	public Alert getAlert(){
		return alert;
	}

	public void setVersion(String version){
		this.version = version;
	}

	public String getVersion(){
		return version;
	}

	@Override
 	public String toString(){
		return 
			"UrlBaseConfigResponse{" + 
			"servers = '" + servers + '\'' + 
			",config_domains = '" + configDomains + '\'' + 
			",alert = '" + alert + '\'' + 
			",version = '" + version + '\'' + 
			"}";
		}
}
