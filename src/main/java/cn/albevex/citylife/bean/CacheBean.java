package cn.albevex.citylife.bean;

public class CacheBean {
	private String json;

	public CacheBean(String json) {
		this.json = json;
	}

	public String getJson() {
		return json;
	}
}
