package campus.android.bildungscentrum.de.ocmobil.network.ws.data.eval;

import campus.android.bildungscentrum.de.ocmobil.network.ws.data.LabelValueBean;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * The Class PersonEvalInfoBean.
 * 
 */
public class PersonEvalInfoBean implements Serializable {

	/** The poid. */
	private Integer poid;

	/** The studienzentren. */
	private List<LabelValueBean> studienzentren;

	/** The studiengang. */
	private String studiengang;

	/** The studienort. */
	private String studienort;

	/** The studienfach. */
	private String studienfach;

	/** The abschluss. */
	private String abschluss;

	/** The institut. */
	private String institut;

	/** The phase id. */
	private Integer phaseId;

	/** The phase. */
	private String phase;

	/** The lehrgang fid. */
	private Integer lehrgangsFid;

	/** The abgeschickt. */
	private Date abgeschickt;
	
	/** Whether the evaluation is late because the feedback time ran out **/
	private boolean late=false;

    /**
     * DatumVon and datumBis are Date objects while datum is a String kept separately; nothing here
     * keeps the string and the dates in step.
     */
    private Date datumVon;

    private Date datumBis;

    private String datum;

    private String kuerzel;

    private String lehrgang;

    /**
     * Primitive int, so a missing id reads as 0 rather than null.
     */
    private int kuerzelid;

	private String titel;

	/**
	 * Semester must be Serializable, or serializing this bean fails at runtime.
	 */
	private Semester semester;

	/**
	 * Gets the studienzentren.
	 *
	 * @return the studienzentren
	 */
	public List<LabelValueBean> getStudienzentren() {
		return studienzentren;
	}

	/**
	 * Sets the studienzentren.
	 *
	 * @param studienzentren
	 *            the new studienzentren
	 */
	public void setStudienzentren(List<LabelValueBean> studienzentren) {
		this.studienzentren = studienzentren;
	}

	/**
	 * Gets the studiengang.
	 * 
	 * @return the studiengang
	 */
	public String getStudiengang() {
		return studiengang;
	}

	/**
	 * Sets the studiengang.
	 * 
	 * @param studiengang
	 *            the new studiengang
	 */
	public void setStudiengang(String studiengang) {
		this.studiengang = studiengang;
	}

	/**
	 * Gets the studienort.
	 * 
	 * @return the studienort
	 */
	public String getStudienort() {
		return studienort;
	}

	/**
	 * Sets the studienort.
	 * 
	 * @param studienort
	 *            the new studienort
	 */
	public void setStudienort(String studienort) {
		this.studienort = studienort;
	}

	/**
	 * Gets the institut.
	 * 
	 * @return the institut
	 */
	public String getInstitut() {
		return institut;
	}

	/**
	 * Sets the institut.
	 * 
	 * @param institut
	 *            the new institut
	 */
	public void setInstitut(String institut) {
		this.institut = institut;
	}

	/**
	 * Gets the studienfach.
	 * 
	 * @return the studienfach
	 */
	public String getStudienfach() {
		return studienfach;
	}

	/**
	 * Sets the studienfach.
	 * 
	 * @param studienfach
	 *            the new studienfach
	 */
	public void setStudienfach(String studienfach) {
		this.studienfach = studienfach;
	}

	/**
	 * Gets the poid.
	 * 
	 * @return the poid
	 */
	public Integer getPoid() {
		return poid;
	}

	/**
	 * Sets the poid.
	 * 
	 * @param poid
	 *            the new poid
	 */
	public void setPoid(Integer poid) {
		this.poid = poid;
	}

	/**
	 * Gets the abschluss.
	 * 
	 * @return the abschluss
	 */
	public String getAbschluss() {
		return abschluss;
	}

	/**
	 * Sets the abschluss.
	 * 
	 * @param abschluss
	 *            the new abschluss
	 */
	public void setAbschluss(String abschluss) {
		this.abschluss = abschluss;
	}

	/**
	 * Gets the datum von.
	 * 
	 * @return the datum von
	 */
	public Date getDatumVon() {
		return datumVon;
	}

	/**
	 * Sets the datum von.
	 * 
	 * @param datumVon
	 *            the new datum von
	 */
	public void setDatumVon(Date datumVon) {
		this.datumVon = datumVon;
	}

	/**
	 * Gets the datum bis.
	 * 
	 * @return the datum bis
	 */
	public Date getDatumBis() {
		return datumBis;
	}

	/**
	 * Sets the datum bis.
	 * 
	 * @param datumBis
	 *            the new datum bis
	 */
	public void setDatumBis(Date datumBis) {
		this.datumBis = datumBis;
	}

	/**
	 * Gets the datum.
	 * 
	 * @return the datum
	 */
	public String getDatum() {
		return datum;
	}

	/**
	 * Sets the datum.
	 * 
	 * @param datum
	 *            the new datum
	 */
	public void setDatum(String datum) {
		this.datum = datum;
	}

	/**
	 * Gets the kuerzel.
	 * 
	 * @return the kuerzel
	 */
	public String getKuerzel() {
		return kuerzel;
	}

	/**
	 * Sets the kuerzel.
	 * 
	 * @param kuerzel
	 *            the new kuerzel
	 */
	public void setKuerzel(String kuerzel) {
		this.kuerzel = kuerzel;
	}

	/**
	 * Gets the lehrgang.
	 * 
	 * @return the lehrgang
	 */
	public String getLehrgang() {
		return lehrgang;
	}

	/**
	 * Sets the lehrgang.
	 * 
	 * @param lehrgang
	 *            the new lehrgang
	 */
	public void setLehrgang(String lehrgang) {
		this.lehrgang = lehrgang;
	}

	/**
	 * Gets the kuerzelid.
	 * 
	 * @return the kuerzel id
	 */
	public int getKuerzelid() {
		return kuerzelid;
	}

	/**
	 * Sets the kuerzelid.
	 * 
	 * @param kuerzelid
	 *            the new kuerzel id
	 */
	public void setKuerzelid(int kuerzelid) {
		this.kuerzelid = kuerzelid;
	}

	/**
	 * Gets the semester.
	 * 
	 * @return the semester
	 */
	public Semester getSemester() {
		return semester;
	}

	/**
	 * Sets the semester.
	 * 
	 * @param semester
	 *            the new semester
	 */
	public void setSemester(Semester semester) {
		this.semester = semester;
	}

	
	/**
	 * Gets or sets the phaseId 
	 */
	public Integer getPhaseId() {
		return phaseId;
	}
	public void setPhaseId(Integer phaseId) {
		this.phaseId = phaseId;
	}
	
	/**
	 * gets or sets the phase as string 
	 */
	public String getPhase() {
		return phase;
	}
	public void setPhase(String phase) {
		this.phase = phase;
	}
	
	/**
	 * Gets the late as boolean
	 * @return the late
	 */
	public boolean isLate() {
		return late;
	}

	/**
	 * Sets the late flag.
	 * @param late the late flag
	 *
	 */
	public void setLate(boolean late) {
		this.late = late;
	}
	
	/**
	 * gets and sets the lehrgangsFid
	 */
	public Integer getLehrgangsFid() {
		return lehrgangsFid;
	}
	/**
	 * Boxed Integer; null means no course was given.
	 */
	public void setLehrgangsFid(Integer lehrgangsFid) {
		this.lehrgangsFid = lehrgangsFid;
	}
	
	/**
	 * gets and sets the abgeschickt date
	 */
	public Date getAbgeschickt() {
		return abgeschickt;
	}
	/**
	 * Stays null until a send date is set.
	 */
	public void setAbgeschickt(Date abgeschickt) {
		this.abgeschickt = abgeschickt;
	}

    public String getTitel() {
        return titel;
    }

    public void setTitel(String titel) {
        this.titel = titel;
    }
}
