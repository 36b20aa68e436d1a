package com.lordara.cpv;

import com.lordara.asn1.ASN1OID;
import com.lordara.x509.extensions.PolicyInfo;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

/**
 * A node of the valid policy tree (RFC 5280 6.1.2).
 * Expected policies are kept in a map keyed (and valued) by ASN1OID.
 */
public class PolicyNode {
    private PolicyInfo validPolicy;
    private boolean critical;
    private HashMap expectedPolicies = new HashMap();
    private PolicyNode parent;
    private Vector children = new Vector();

    public PolicyNode() {
    }

    public HashMap getExpectedPolicies() {
        return this.expectedPolicies;
    }

    public void addExpectedPolicy(ASN1OID policy) {
        this.expectedPolicies.put(policy, policy);
    }

    public boolean hasExpectedPolicy(ASN1OID policy) {
        return this.expectedPolicies.containsKey(policy);
    }

    public void setValidPolicy(PolicyInfo validPolicy) {
        this.validPolicy = validPolicy;
    }

    public PolicyInfo getValidPolicy() {
        return this.validPolicy;
    }

    /**
     * @return true if the valid policy of this node is the given policy
     */
    public boolean isPolicy(ASN1OID policy) {
        return this.validPolicy != null && this.validPolicy.getPolicyID().equals(policy);
    }

    public void setCritical(boolean critical) {
        this.critical = critical;
    }

    public boolean isCritical() {
        return this.critical;
    }

    public void setParent(PolicyNode parent) {
        this.parent = parent;
    }

    public PolicyNode getParent() {
        return this.parent;
    }

    public void addChild(PolicyNode child) {
        this.children.addElement(child);
    }

    /**
     * Prints this node and its children, one node a line.
     * @param indent depth of this node
     */
    public String toString(int indent) {
        StringBuffer str = new StringBuffer();
        for (int i = 0; i < indent; i++) {
            str.append("  ");
        }
        str.append(this.validPolicy == null ? null : this.validPolicy.getPolicyID());
        str.append(this.critical ? " (critical)" : "");
        str.append(" expected ").append(this.expectedPolicies.keySet());
        for (Iterator itr = this.children.iterator(); itr.hasNext();) {
            str.append('\n').append(((PolicyNode) itr.next()).toString(indent + 1));
        }
        return str.toString();
    }

    @Override
    public String toString() {
        return toString(0);
    }
}
