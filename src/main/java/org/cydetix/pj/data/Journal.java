package org.cydetix.pj.data;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * A journal: its title, its encrypted password and its entries. The entries load with the journal
 * and are saved and deleted with it.
 */
@Entity
public class Journal {

	@Id
	@GeneratedValue
	private int id;

	private String title;

	private String password;

	@Temporal(TemporalType.TIMESTAMP)
	private Date createDate;

	@OneToMany(mappedBy = "journalId", cascade = CascadeType.ALL, fetch = FetchType.EAGER)
	private Set<Entry> entries = new HashSet<Entry>();

	Journal() {
	}

	public Journal(String title, String password, Date createDate, Set<Entry> entries) {
		this.title = title;
		this.password = password;
		this.createDate = createDate;
		setEntries(entries);
	}

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * Never null: a journal without entries holds an empty set.
	 */
	public Set<Entry> getEntries() {
		return entries;
	}

	public void setEntries(Set<Entry> entries) {
		this.entries = (entries != null) ? entries : new HashSet<Entry>();
	}
}
