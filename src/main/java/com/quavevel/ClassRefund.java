/*
 * A fixed pair of a reference string and a body text, set by the package-private constructor.
 */
package com.quavevel;

public class ClassRefund {
    private String ref;
    private String body;

    ClassRefund(String ref,String body){
        this.ref=ref;
        this.body=body;
    }

    public String getRef(){
        return ref;
    }
    public String getBody(){
        return body;
    }
}
