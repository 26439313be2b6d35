package MelvaVo;

/**
 * An order to open in the Pro Medicus application: by patient ID, by accession number, or by
 * both.
 */
public final class OrderRequest
{
    public final String patientId;
    public final String accessionNumber;

    /**
     * Private, so requests come only from the three factories; each single-key factory leaves the
     * other field null.
     */
    private OrderRequest(String patientId, String accessionNumber)
    {
        this.patientId = patientId;
        this.accessionNumber = accessionNumber;
    }

    public static OrderRequest createByPatient(String patientId)
    {
        return new OrderRequest(patientId, null);
    }

    public static OrderRequest createByAccession(String accessionNumber)
    {
        return new OrderRequest(null, accessionNumber);
    }

    /**
     * The accession number comes first here, but the constructor takes the patient ID first.
     */
    public static OrderRequest createByAccessionAndPatient(String accessionNumber, String patientId)
    {
        return new OrderRequest(patientId, accessionNumber);
    }

    public final String toString()
    {
        return "OrderRequest[patientId=" + patientId + ", accessionNumber=" + accessionNumber + "]";
    }
}
