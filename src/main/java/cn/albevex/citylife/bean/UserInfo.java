package cn.albevex.citylife.bean;

public class UserInfo {
	private String uid;
	private String username;
	private String hash;

	public String getUid() {
		return uid;
	}

	public String getUsername() {
		return username;
	}

	public String getHash() {
		return hash;
	}
}
