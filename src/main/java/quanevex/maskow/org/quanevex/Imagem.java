/*
 * Holds one image record as read from the database: name, image reference, share count, category,
 * a new flag and a date. Two instances are equal when their numeroImg values match or are both
 * null. hashCode is taken from the same field, so hash-based collections treat records with the
 * same numeroImg as one. @IgnoreExtraProperties lets Firebase's class mapping skip record keys
 * that have no matching property.
 */
package quanevex.maskow.org.quanevex;

import com.google.firebase.database.IgnoreExtraProperties;

import java.util.Date;

@IgnoreExtraProperties
public class Imagem {

    private String nome;
    /**
     * The screens fill it from the record's imageURL key; it is the only field that equals and
     * hashCode consider.
     */
    private String numeroImg;
    /**
     * Boxed, so it can hold null when a record has no share count.
     */
    private Long compartilhamentos;
    private String categoria;
    private Boolean nova;
    private Date dataHoje;

    public Imagem() {
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public String getNumeroImg() {
        return numeroImg;
    }

    public void setNumeroImg(String numeroImg) {
        this.numeroImg = numeroImg;
    }

    public Long getCompartilhamentos() {
        return compartilhamentos;
    }

    public void setCompartilhamentos(Long compartilhamentos) {
        this.compartilhamentos = compartilhamentos;
    }

    public String getCategoria() {
        return categoria;
    }

    public void setCategoria(String categoria) {
        this.categoria = categoria;
    }

    public Boolean getNova() {
        return nova;
    }

    public void setNova(Boolean nova) {
        this.nova = nova;
    }

    public Date getDataHoje() {
        return dataHoje;
    }

    public void setDataHoje(Date dataHoje) {
        this.dataHoje = dataHoje;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Imagem imagem = (Imagem) o;

        // Name, category, count and flag play no part, so two records with different names but the
        // same numeroImg are equal.
        return numeroImg != null ? numeroImg.equals(imagem.numeroImg) : imagem.numeroImg == null;
    }

    @Override
    public int hashCode() {
        // Gives 0 for a null numeroImg, which keeps it consistent with equals treating two nulls
        // as equal.
        return numeroImg != null ? numeroImg.hashCode() : 0;
    }
}
