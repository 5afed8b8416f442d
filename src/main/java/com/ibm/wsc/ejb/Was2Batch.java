package com.ibm.wsc.ejb;

import com.ibm.websphere.ola.ConnectionSpecImpl;
import com.ibm.websphere.ola.IndexedRecordImpl;
import com.ibm.websphere.ola.InteractionSpecImpl;

import javax.annotation.Resource;
import javax.ejb.Stateless;
import javax.resource.cci.Connection;
import javax.resource.cci.ConnectionFactory;
import javax.resource.cci.Interaction;
import javax.resource.cci.Record;

@Stateless
public class Was2Batch implements Was2BatchLocal {
	private @Resource(name="eis/ola", type=ConnectionFactory.class) ConnectionFactory cf;

	public Was2Batch() {
	}

	/**
	 * Never throws: returns null if any step fails or the reply is not an IndexedRecordImpl, so
	 * callers must check for null.
	 */
	@Override
	public byte[] driveIntoBatch(byte[] input,String registerName,String serviceName) {
		byte[] result=null;
		Connection c=null;
		Interaction i=null;
		Record outputRecord;
		try {
			//set up the ConnectionSpec
			ConnectionSpecImpl csi=new ConnectionSpecImpl();
			csi.setRegisterName(registerName);
			csi.setConnectionWaitTimeout(20);
			//can throw ResourceException
			c=cf.getConnection(csi);
			//Set up the InteractionSpec
			InteractionSpecImpl isi=new InteractionSpecImpl();
			isi.setServiceName(serviceName);
			i=c.createInteraction();
			IndexedRecordImpl iri=new IndexedRecordImpl();
			// The whole input travels as the single element of the request record.
			iri.add(input);
			//can throw ResourceException
			outputRecord=i.execute(isi, iri);
			if (outputRecord instanceof IndexedRecordImpl) {
				IndexedRecordImpl ir=(IndexedRecordImpl)outputRecord;
				// Only the first element is read; a non-byte[] element throws ClassCastException,
				// which the catch turns into a null result.
				result=(byte[])ir.get(0);//retrieve the contents from the output record
			}
		} catch (Throwable t) {
			System.out.println(" Was2Batch: caught exception: "+t.toString());
			t.printStackTrace();//will cause useful information to appear either in the console or in the log, depending on how the server is started
		} finally {
			// Closes the interaction before its connection; separate try blocks let the connection
			// still close if closing the interaction fails.
			if (i!=null) {
				try {
					i.close();
				} catch (Throwable t) {
					System.out.println(" Was2Batch: caught exception closing interaction: "+t.toString());
					t.printStackTrace();//will cause useful information to appear either in the console or in the log, depending on how the server is started
				}
			}
			if (c!=null) {
				try {
					c.close();
				} catch (Throwable t) {
					System.out.println(" Was2Batch: caught exception closing connection: "+t.toString());
					t.printStackTrace();//will cause useful information to appear either in the console or in the log, depending on how the server is started
				}
			}
		}
		return result;
	}
}
