package cn.albevex.citylife.bean;

/** One recommended post of the home page list. */
public class HomePostBean {
	private String tid;
	private String fid;
	private String cityname;
	private String forumname;
	private String subject;

	public String getTid() {
		return tid;
	}

	public String getFid() {
		return fid;
	}

	public String getCityname() {
		return cityname;
	}

	public String getForumname() {
		return forumname;
	}

	public String getSubject() {
		return subject;
	}
}
