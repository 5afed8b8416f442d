/*
 * Stand-in for the local adapter's connection factory (the resource eis/ola) and the batch
 * programs behind it. It is made with the register names of the batch programs that are up; a
 * connection to any other register name fails with a ResourceException. Every service of a batch
 * program answers a record holding a copy of the first element of the record it was sent.
 */
package com.ibm.websphere.ola;

import java.util.Arrays;
import java.util.List;

import javax.naming.Reference;
import javax.resource.NotSupportedException;
import javax.resource.ResourceException;
import javax.resource.cci.Connection;
import javax.resource.cci.ConnectionFactory;
import javax.resource.cci.ConnectionMetaData;
import javax.resource.cci.ConnectionSpec;
import javax.resource.cci.Interaction;
import javax.resource.cci.InteractionSpec;
import javax.resource.cci.LocalTransaction;
import javax.resource.cci.Record;
import javax.resource.cci.RecordFactory;
import javax.resource.cci.ResourceAdapterMetaData;
import javax.resource.cci.ResultSetInfo;
import javax.resource.cci.ResourceWarning;

public class OlaConnectionFactory implements ConnectionFactory {

	private final List<String> registers;
	private Reference reference;

	public OlaConnectionFactory(String... registerNames) {
		this.registers = Arrays.asList(registerNames);
	}

	public Connection getConnection() throws ResourceException {
		throw new ResourceException("no register name given");
	}

	public Connection getConnection(ConnectionSpec spec) throws ResourceException {
		String name = ((ConnectionSpecImpl) spec).getRegisterName();
		if (!registers.contains(name)) {
			throw new ResourceException("no batch program registered as " + name);
		}
		return new BatchConnection();
	}

	public RecordFactory getRecordFactory() throws ResourceException {
		throw new NotSupportedException("getRecordFactory");
	}

	public ResourceAdapterMetaData getMetaData() throws ResourceException {
		throw new NotSupportedException("getMetaData");
	}

	public void setReference(Reference reference) {
		this.reference = reference;
	}

	public Reference getReference() {
		return reference;
	}

	/** A connection to one batch program, and its interaction. */
	private static class BatchConnection implements Connection, Interaction {

		public Interaction createInteraction() {
			return this;
		}

		public Record execute(InteractionSpec spec, Record input) {
			byte[] sent = (byte[]) ((IndexedRecordImpl) input).get(0);
			IndexedRecordImpl reply = new IndexedRecordImpl();
			reply.add(sent.clone());
			return reply;
		}

		public boolean execute(InteractionSpec spec, Record input, Record output) throws ResourceException {
			throw new NotSupportedException("execute into an output record");
		}

		public Connection getConnection() {
			return this;
		}

		public LocalTransaction getLocalTransaction() throws ResourceException {
			throw new NotSupportedException("getLocalTransaction");
		}

		public ConnectionMetaData getMetaData() throws ResourceException {
			throw new NotSupportedException("getMetaData");
		}

		public ResultSetInfo getResultSetInfo() throws ResourceException {
			throw new NotSupportedException("getResultSetInfo");
		}

		public ResourceWarning getWarnings() {
			return null;
		}

		public void clearWarnings() {
		}

		public void close() {
		}
	}
}
