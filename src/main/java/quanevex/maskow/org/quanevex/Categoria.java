/*
 * Serializable holder for a category's name and an image number, with plain getters and setters
 * and no checks on either value.
 */
package quanevex.maskow.org.quanevex;

import java.io.Serializable;

public class Categoria implements Serializable {

    private String nome;
    private int numeroImg;


    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public int getNumeroImg() {
        return numeroImg;
    }

    public void setNumeroImg(int numeroImg) {
        this.numeroImg = numeroImg;
    }

}
